/*
 * Tests how a merchant enters orders on the main screen: by hand in the self-entry form, from
 * photos, and with extra form fields switched on. Each result is checked against the orders stored
 * by the stub server. The helpers chain together: paste opens PasteInfoActivity and waits for
 * recognition, and pickAddress types a keyword and relies on clickRow, which waits for a named row
 * before clicking it. frag searches through nested fragment managers so the tests can reach the
 * form inside the main screen.
 */
package com.sellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.activities.CustomerGetInfoActivity;
import com.sellevik.activities.FieldsSettingActivity;
import com.sellevik.activities.MainActivity;
import com.sellevik.activities.PasteInfoActivity;
import com.sellevik.activities.SearchAddressActivity;
import com.sellevik.fragments.SelfEntryFragment;
import com.sellevik.fragments.SendImageOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.StubServer;

/** Issue 7, jobs 1, 2 and 8: entering an order by hand, from photos, and the fields of the form. */
public class OrderJobsTest extends AppTestBase {
    /**
     * Opens the main screen as TEL and lets 300 ms of startup work run before tests reach into its
     * fragments. The controller is returned so tests can pause and resume the screen.
     */
    ActivityController<MainActivity> mainController() {
        ActivityController<MainActivity> c = openMain(TEL);
        settle(300);
        return c;
    }

    /**
     * Depth-first over a manager's fragments and, for added ones only, their child managers.
     * Returns the first instance of cls, or null if none is found.
     */
    static <T extends Fragment> T frag(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = f.isAdded() ? frag(f.getChildFragmentManager(), cls) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the row of a list showing the given name. */
    static void clickRow(ListView lv, String name) {
        // The row index is looked up again after the wait, because it is only known once the tips
        // list holds that name.
        waitUntil("a row " + name, () -> row(lv, name) >= 0);
        // A null view and id 0 are enough here: performItemClick passes the position to the list's
        // item listener.
        lv.performItemClick(null, row(lv, name), 0);
    }

    /**
     * Adapter items are read as maps with a "name" key. A missing adapter ends the loop, and no
     * adapter or no match gives -1.
     */
    private static int row(ListView lv, String name) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name"))) {
                return i;
            }
        }
        return -1;
    }

    /** Picks a place from the input tips of the address screen and confirms it. */
    static void pickAddress(Activity search, String keyword, String name) {
        type(search, R.id.et_address, keyword);
        clickRow(search.findViewById(R.id.lv_address), name);
        click(search, R.id.btn_confirm);
    }

    /** Recognises the text in PasteInfoActivity and takes the result. */
    static void paste(Activity main, View pasteButton, String info) {
        Activity paste = open(main, pasteButton, PasteInfoActivity.class);
        type(paste, R.id.et_content, info);
        click(paste, R.id.tv_recognition);
        // More than three characters in tv_tel is taken as the sign that a recognition result has
        // arrived.
        waitUntil("recognised text", () -> text(paste.getWindow().getDecorView(), R.id.tv_tel).length() > 3);
        click(paste, R.id.btn_confirm);
    }

    /**
     * Orders are appended to the store, so the last element is the most recent send; with no
     * orders, the lookup at index -1 throws.
     */
    static JSONObject lastOrder(AppTestBase t) {
        JSONArray orders = t.server.store.orders;
        return orders.getJSONObject(orders.size() - 1);
    }

    /**
     * Hand entry: pasted text fills the pickup phone and address, and the customer address comes
     * from the search screen. The price is quoted from the rule and the time from the popup. The
     * order sent to the server carries all of it, and afterwards the customer address field is
     * empty.
     */
    @Test
    public void orderEnteredByHandIsPricedAndSent() {
        MainActivity main = mainController().get();
        View form = frag(main.getSupportFragmentManager(), SelfEntryFragment.class).getView();
        assertTrue(text(form, R.id.tv_calc_rule).contains("起步价6元"));
        paste(main, form.findViewById(R.id.tv_get_paste), "王五 13700001111 文三路数码城");
        assertEquals("13700001111", text(form, R.id.et_get_tel));
        assertEquals("文三路数码城", text(form, R.id.tv_get_address));
        pickAddress(open(main, form.findViewById(R.id.tv_customer_address), SearchAddressActivity.class), "宝龙", "滨江宝龙城");
        type(main, R.id.et_customer_tel, "13911112222");
        waitUntil("the price", () -> text(form, R.id.tv_price).contains("配送费"));
        // 10.5 km: the start price for 3 km and 2 yuan for each of the 8 km begun beyond.
        assertTrue(text(form, R.id.tv_price), text(form, R.id.tv_price).startsWith("配送费：￥22"));
        form.findViewById(R.id.tv_over_time).performClick();
        ListView times = popup().getContentView().findViewById(R.id.usertimepopwindow_listview);
        // Picks the second entry of the time popup. The form's text is read back so it can be
        // compared with the order's over_time.
        times.performItemClick(null, 1, 1);
        String overTime = text(form, R.id.tv_over_time);
        click(main, R.id.btn_send);
        waitUntil("the order sent", () -> lastToast().equals("发单成功"));
        JSONObject order = lastOrder(this);
        assertEquals("滨江宝龙城", order.getString("customer_address"));
        assertEquals("13911112222", order.getString("customer_tel"));
        assertEquals("王五", order.getString("get_name"));
        // The fee stored with the order is the same 22 shown as the price.
        assertEquals("22", order.getString("merchant_pay_fee"));
        assertEquals(overTime, order.getString("over_time"));
        assertEquals("", text(form, R.id.tv_customer_address));
    }

    /**
     * After one order to a customer, typing a phone prefix pops up hints from former orders, and
     * choosing one fills both phone and address. The pickup search screen's history tab then
     * offers an earlier pickup address.
     */
    @Test
    public void formerPartiesComeBackByPhoneAndAddressHistory() {
        MainActivity main = mainController().get();
        View form = frag(main.getSupportFragmentManager(), SelfEntryFragment.class).getView();
        paste(main, form.findViewById(R.id.tv_customer_paste), "赵六 13911112222 湖滨银泰");
        click(main, R.id.btn_send);
        waitUntil("the order sent", () -> lastToast().equals("发单成功"));
        type(main, R.id.et_customer_tel, "13911");
        waitUntil("the phone hint", () -> popup() != null
                && popup().isShowing());
        ListView hints = popup().getContentView().findViewById(R.id.usertellistview_);
        hints.performItemClick(null, 0, 0);
        assertEquals("湖滨银泰", text(form, R.id.tv_customer_address));
        assertEquals("13911112222", text(form, R.id.et_customer_tel));
        Activity search = open(main, form.findViewById(R.id.tv_get_address), SearchAddressActivity.class);
        click(search, R.id.tv_history);
        clickRow(search.findViewById(R.id.lv_address_history), "文三路90号");
        // Waits past the second the address screen takes to place its pin, so that confirm sees
        // the chosen history entry.
        settle(1200);
        click(search, R.id.btn_confirm);
        assertEquals("文三路90号", text(form, R.id.tv_get_address));
    }

    /**
     * Two places are picked one after the other within that second, and the later pick must be the
     * one kept.
     */
    @Test
    public void secondPlacePickedWithinASecondIsTaken() {
        MainActivity main = mainController().get();
        View form = frag(main.getSupportFragmentManager(), SelfEntryFragment.class).getView();
        Activity search = open(main, form.findViewById(R.id.tv_customer_address), SearchAddressActivity.class);
        type(search, R.id.et_address, "杭州");
        clickRow(search.findViewById(R.id.lv_address), "杭州大厦");
        // Within the second the pin takes to appear, a place near it.
        clickRow(search.findViewById(R.id.lv_address), "武林广场");
        settle(100);
        click(search, R.id.btn_confirm);
        assertEquals("武林广场", text(form, R.id.tv_customer_address));
    }

    /**
     * Sending with no customer address is refused first. A paste then fills the address, and with
     * the phone field emptied the send is refused again; no order reaches the server.
     */
    @Test
    public void missingPhoneOrAddressIsRefused() {
        MainActivity main = mainController().get();
        View form = frag(main.getSupportFragmentManager(), SelfEntryFragment.class).getView();
        click(main, R.id.btn_send);
        assertEquals("请选择收货地址", lastToast());
        paste(main, form.findViewById(R.id.tv_customer_paste), "地址：湖滨银泰大厦 电话：0571-88888888");
        type(main, R.id.et_customer_tel, "");
        click(main, R.id.btn_send);
        assertEquals("请输入收货人电话", lastToast());
        assertEquals(0, server.store.orders.size());
    }

    @Test
    public void pointOutsideTheDeliveryAreaIsRefused() {
        // Before the main screen opens, the first seeded team's delivery area is replaced by a
        // rectangle of "lng,lat" corners spanning 120.10–120.19 and 30.25–30.30, which leaves
        // 滨江宝龙城 outside it.
        JSONArray area = server.store.seed.getJSONArray("teams").getJSONObject(0).getJSONArray("delivery_area");
        area.clear();
        area.addAll(java.util.Arrays.asList("120.10,30.25", "120.19,30.25", "120.19,30.30", "120.10,30.30"));
        MainActivity main = mainController().get();
        View form = frag(main.getSupportFragmentManager(), SelfEntryFragment.class).getView();
        Activity search = open(main, form.findViewById(R.id.tv_customer_address), SearchAddressActivity.class);
        type(search, R.id.et_address, "宝龙");
        clickRow(search.findViewById(R.id.lv_address), "滨江宝龙城");
        // The out-of-area pick is refused and not kept, so confirming next asks for a place from
        // the list.
        assertEquals("选择的地址不在配送范围内", lastToast());
        click(search, R.id.btn_confirm);
        assertEquals("请从下方列表中选择一个地址", lastToast());
        // The server refuses it too, as pasted text can name any point.
        paste(main, form.findViewById(R.id.tv_customer_paste), "赵六 13911112222 滨江宝龙城");
        waitUntil("the refusal", () -> text(form, R.id.tv_price).equals("送货地址不在配送范围内"));
        assertEquals(0, server.store.orders.size());
    }

    /**
     * Photo order: a cropped gallery photo is added to ll_pics, and clipboard text is recognised
     * on the customer-info screen and accepted through the dialog's negative button, labelled
     * "确认使用". The sent order has order_type "2", the parsed name and address, and one photo.
     */
    @Test
    public void orderFromPhotosWithCustomerInfoFromTheClipboard() throws Exception {
        MainActivity main = mainController().get();
        click(main, R.id.tv_image_order);
        settle(100);
        SendImageOrderFragment f = frag(main.getSupportFragmentManager(), SendImageOrderFragment.class);
        View form = f.getView();
        // A photo from the gallery, cropped, then uploaded.
        pickAndCropPhoto(main, form.findViewById(R.id.btn_add_pic));
        settle(200);
        waitUntil("the photo", () -> ((android.view.ViewGroup) form.findViewById(R.id.ll_pics)).getChildCount() == 1);
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("t", "钱七 13622223333 杭州市民中心"));
        Activity info = open(main, form.findViewById(R.id.tv_customer_info), CustomerGetInfoActivity.class);
        click(info, R.id.tv_paste);
        // Every step of the chain is null-checked, since the dialog and its button exist only
        // after recognition answers.
        waitUntil("the recognised info", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null
                && "确认使用".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the info used", () -> text(info.getWindow().getDecorView(), R.id.et_tel).equals("13622223333"));
        click(info, R.id.btn_confirm);
        assertTrue(text(form, R.id.tv_customer_info).contains("13622223333"));
        form.findViewById(R.id.btn_send).performClick();
        waitUntil("the order sent", () -> lastToast().equals("发单成功"));
        JSONObject order = lastOrder(this);
        assertEquals("2", order.getString("order_type"));
        assertEquals("钱七", order.getString("customer_name"));
        assertEquals("杭州市民中心", order.getString("customer_address"));
        assertEquals(1, order.getJSONArray("photos").size());
    }

    /**
     * Recognition is delayed 500 ms and the screen is destroyed right after the tap. After a
     * further second no alert dialog may exist, so the late answer shows nothing.
     */
    @Test
    public void customerInfoScreenLeftBeforeTheRecognitionAnswersShowsNoDialog() {
        server.open("/merchant/order/parseCustomerInfo", req -> {
            Thread.sleep(500);
            return StubServer.reply(200, "", new JSONObject().fluentPut("customer_name", "钱七"));
        });
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("t", "钱七 13622223333 杭州市民中心"));
        ActivityController<CustomerGetInfoActivity> c = Robolectric.buildActivity(CustomerGetInfoActivity.class,
                new Intent().setClassName("com.evsatro.runfast", CustomerGetInfoActivity.class.getName())).setup();
        click(c.get(), R.id.tv_paste);
        c.pause().stop().destroy();
        settle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The order-note row starts hidden. Switching it on in the fields screen and going back, then
     * pausing and resuming the main screen, makes it visible. The typed note then travels with the
     * sent order.
     */
    @Test
    public void fieldSwitchedOnAppearsInTheForm() {
        ActivityController<MainActivity> c = mainController();
        View form = frag(c.get().getSupportFragmentManager(), SelfEntryFragment.class).getView();
        assertEquals(View.GONE, form.findViewById(R.id.ll_order_note).getVisibility());
        Activity fields = open(c.get(), c.get().findViewById(R.id.rl_self_entry_setting), FieldsSettingActivity.class);
        click(fields, R.id.btn_order_note);
        click(fields, R.id.btn_back);
        c.pause().resume();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_order_note).getVisibility());
        type(c.get(), R.id.et_order_note, "少放辣");
        paste(c.get(), form.findViewById(R.id.tv_customer_paste), "赵六 13911112222 湖滨银泰");
        click(c.get(), R.id.btn_send);
        waitUntil("the order sent", () -> lastToast().equals("发单成功"));
        assertEquals("少放辣", lastOrder(this).getString("order_note"));
    }
}
