/*
 * Tests the merchant app's order screens end to end under Robolectric. Each test logs in, creates
 * orders through the createOrder2 call of the inherited server, and moves them with stub courier
 * calls. It then drives MainActivity, SearchOrderActivity, SendStatisticsActivity or the detail
 * and map screens, and checks both the views and the order status kept in the server's store. The
 * helpers work as a chain: list selects the all-orders tab and a status tab and waits for rows,
 * row scrolls a position into view and returns a view inside it, and press clicks a button of the
 * latest alert dialog. settle and waitUntil sit between steps so that asynchronous loads finish
 * before anything is read.
 */
package com.sellevik;

import static com.sellevik.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.DaoHangActivity;
import com.evsatro.runfast.R;
import com.sellevik.activities.GuiJiActivity;
import com.sellevik.activities.MainActivity;
import com.sellevik.activities.OrderDetailActivity;
import com.sellevik.activities.SearchOrderActivity;
import com.sellevik.activities.SendStatisticsActivity;
import com.sellevik.fragments.OrdersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 7, jobs 3 to 7: the order lists and their row actions, search, detail, courier location, statistics. */
public class OrderListJobsTest extends AppTestBase {
    private MainActivity main(String tel) {
        return openMain(tel).get();
    }

    /**
     * Creates one order from the fixed shop 西湖小厨 to 武林广场 and returns the order_id found in the
     * reply's data object. Only the customer phone varies, which is what the search and detail
     * checks use to tell orders apart.
     */
    private String order(String tel) throws Exception {
        return call("/merchant/order/createOrder2", "get_name", "西湖小厨", "get_address", "文三路90号", "get_tag", "120.1455,30.2766",
                "customer_tel", tel, "customer_address", "武林广场", "customer_tag", "120.16491,30.27602").getJSONObject("data").getString("order_id");
    }

    /**
     * Moves an order as courier 101 through the stub courier endpoint, with action take, pickup or
     * deliver here. It fails the test at once unless the reply code is 200.
     */
    private void courier(String action, String orderId) throws Exception {
        assertEquals(200, call("/stub/courier/" + action, "courier_id", "101", "order_id", orderId).getIntValue("code"));
    }

    /**
     * Reads the status straight from the server store by a linear scan. It returns null for an
     * unknown id, so a waitUntil that compares with "2".equals(...) just keeps waiting.
     */
    private String status(String orderId) {
        for (Object o : server.store.orders) {
            if (((JSONObject) o).getString("order_id").equals(orderId)) {
                return ((JSONObject) o).getString("status");
            }
        }
        return null;
    }

    /** Opens the all-orders tab and the list of the given orderType. */
    private static RecyclerView list(MainActivity main, int type) {
        ((BottomNavigationView) main.findViewById(R.id.bnve)).setSelectedItemId(R.id.menu_all_order);
        // The short settles let the tab switch and the child fragments' creation finish before the
        // tab layout and fragments are read.
        settle(200);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(type).select();
        settle(300);
        // Picks the child OrdersFragment whose orderType argument equals the tab index. If none
        // matches, f stays null and the findViewById line throws.
        OrdersFragment f = null;
        for (Fragment x : OrderJobsTest.frag(main.getSupportFragmentManager(), com.sellevik.fragments.AllOrderFragment.class).getChildFragmentManager().getFragments()) {
            if (x.getArguments().getInt("orderType") == type) {
                f = (OrdersFragment) x;
            }
        }
        RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
        // Every list here counts one item more than its orders: one delivered order gives 2, and
        // 22 waiting orders give 23 once both pages are in. So more than one item means at least
        // one order row has loaded.
        waitUntil("the orders", () -> rv.getAdapter().getItemCount() > 1);
        return rv;
    }

    private static View row(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that has no laid-out holder,
        // hence the scroll and the settles before it. An id of 0 returns the whole row, any other
        // id a child of the row.
        settle(1100);
        rv.scrollToPosition(position);
        settle(100);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    private static String dot(MainActivity main, int tab) {
        // Reads the badge text tv_dot from the custom view of a status tab.
        return text(((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).getCustomView(), R.id.tv_dot);
    }

    private static void press(int button) {
        // Acts on whichever AlertDialog Robolectric saw last, so each call must come after the
        // action that opened the intended dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle(100);
    }

    @Test
    public void listsShowOrdersPageByPageAsCouriersMoveThem() throws Exception {
        login(TEL, PASSWORD);
        List<String> ids = new ArrayList<>();
        // 25 orders fill more than one page: the waiting list first shows 21 items, and scrolling
        // to the end loads the rest.
        for (int i = 0; i < 25; i++) {
            ids.add(order("1391111" + (1000 + i)));
        }
        // Order 0 is only taken, order 1 is taken and picked up, and order 2 is delivered, so the
        // three leave the waiting tab and 22 remain. Delivery sets the status to "6".
        courier("take", ids.get(0));
        courier("take", ids.get(1));
        courier("pickup", ids.get(1));
        courier("take", ids.get(2));
        courier("pickup", ids.get(2));
        courier("deliver", ids.get(2));
        assertEquals("6", status(ids.get(2)));
        MainActivity main = main(TEL);
        RecyclerView rv = list(main, 0);
        assertEquals("22", dot(main, 0));
        assertEquals("1", dot(main, 2));
        assertEquals("1", dot(main, 3));
        assertEquals(21, rv.getAdapter().getItemCount());
        // Scrolling far past the last row triggers the next page load: 22 waiting orders plus the
        // extra item give 23.
        rv.scrollBy(0, 100000);
        waitUntil("the second page", () -> rv.getAdapter().getItemCount() == 23);
        // Tab 4 holds only the delivered order, so it shows 2 items.
        RecyclerView done = list(main, 4);
        assertEquals(2, done.getAdapter().getItemCount());
        assertTrue(text(row(done, 0, 0), R.id.tv_status).contains("张伟"));
    }

    @Test
    public void batchEditSendsAndCancelsTheSelectedOrders() throws Exception {
        login(TEL, PASSWORD);
        String a = order("13911110001");
        String b = order("13911110002");
        String c = order("13911110003");
        MainActivity main = main(TEL);
        RecyclerView rv = list(main, 0);
        // Edit mode turns row taps into selection. Rows 0 and 1 are expected to be b and c, since
        // c also ends up with status "2"; this means the lists show the newest order first.
        click(main, R.id.rl_edit);
        row(rv, 0, 0).performClick();
        row(rv, 1, 0).performClick();
        main.findViewById(R.id.btn_send_order).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the batch sent", () -> "2".equals(status(b)));
        assertEquals("2", status(c));
        // Waiting for the 好的 button makes sure the result dialog has replaced the confirm dialog,
        // so the next press does not hit the old one.
        waitUntil("the result", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().equals("好的"));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the reload only a and the extra item remain; a is then selected and cancelled,
        // which sets its status to "7".
        waitUntil("the list reloaded", () -> rv.getAdapter().getItemCount() == 2);
        click(main, R.id.rl_edit);
        row(rv, 0, 0).performClick();
        main.findViewById(R.id.btn_repeal).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the batch cancelled", () -> "7".equals(status(a)));
    }

    @Test
    public void rowActionsTipCancelAndDetailWithRouteAndMap() throws Exception {
        login(TEL, PASSWORD);
        String a = order("13911110001");
        String b = order("13911110002");
        // Store index 0 is order a, the first one created. It gets an order_content and four
        // photos, which the detail screen's expandable rows show.
        server.store.orders.getJSONObject(0).fluentPut("order_content", "鲜花").put("photos", JSON.parseArray("['/1.png','/2.png','/3.png','/4.png']"));
        MainActivity main = main(TEL);
        RecyclerView rv = list(main, 0);
        assertEquals("西湖小厨", ((TextView) row(rv, 0, R.id.tv_get_name)).getText().toString());
        // Newest first, row 1 is order a. btn_2 opens AddTipDialog in OrdersFragment's child
        // fragment manager, and tv_tip_5 picks the tip that the store later holds as "5".
        row(rv, 1, R.id.btn_2).performClick();
        settle(100);
        FragmentManager fm = OrderJobsTest.frag(main.getSupportFragmentManager(), OrdersFragment.class).getChildFragmentManager();
        View tip = ((DialogFragment) fm.findFragmentByTag("AddTipDialog")).getDialog().findViewById(R.id.tv_tip_5);
        tip.performClick();
        tip.getRootView().findViewById(R.id.btn_confirm).performClick();
        waitUntil("the tip", () -> lastToast().equals("追加成功"));
        // Row 0 is order b. btn_1 opens a cancel confirmation, and the positive button sends the
        // cancellation.
        row(rv, 0, R.id.btn_1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the order cancelled", () -> "7".equals(status(b)));
        waitUntil("the row removed", () -> rv.getAdapter().getItemCount() == 2);
        rv.scrollBy(0, 0); // lays the list out at once, before the rows' one-second timer binds them again
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row starts OrderDetailActivity with the orderId extra, and follow turns that
        // intent into the running detail activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a, next.getStringExtra("orderId"));
        Activity detail = follow(next);
        waitUntil("the detail", () -> screenText(detail).contains("13911110001"));
        assertEquals("5", server.store.orders.getJSONObject(0).getString("tip"));
        click(detail, R.id.tv_route);
        // The route tab lists events of the order; the tip added above is expected to show there
        // as 商户追加小费.
        waitUntil("the route", () -> screenText(detail).contains("商户追加小费"));
        click(detail, R.id.tv_detail);
        ListView rows = detail.findViewById(R.id.lv_expand);
        View address = null;
        // Looks for the tv_content whose text is the customer address and keeps the last match, or
        // null if there is none, before tapping it to open DaoHangActivity.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i).findViewById(R.id.tv_content);
            address = v != null && "武林广场".contentEquals(((TextView) v).getText()) ? v : address;
        }
        Activity map = open(detail, address, DaoHangActivity.class);
        settle(300);
        assertTrue(screenText(map), screenText(map).contains("拱墅区"));
        // Scrolled down, rows drawn in the address rows' views keep neither the pin, the tap nor the address.
        rows.scrollListBy(10000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
            TextView content = rows.getChildAt(i).findViewById(R.id.tv_content);
            // The boolean comparison requires that a row has a tap or a right-hand drawable
            // exactly when its title ends with 地址：.
            assertEquals(title, title.endsWith("地址："), content.hasOnClickListeners() || content.getCompoundDrawables()[2] != null);
            // Rows whose title starts with 照片 must show no text in tv_content.
            assertTrue(title, !title.startsWith("照片") || content.getText().length() == 0);
        }
    }

    @Test
    public void courierRowsCallAndLocateTheCourier() throws Exception {
        login(TEL, PASSWORD);
        String a = order("13911110001");
        courier("take", a);
        // Gives courier 101 a position, so the locate screen has a place to show.
        call("/stub/courier/position", "courier_id", "101", "point", "120.16588,30.27452");
        MainActivity main = main(TEL);
        RecyclerView rv = list(main, 2);
        row(rv, 0, R.id.btn_1).performClick();
        // CALL_PHONE is granted before the confirm press, so the activity started on confirm is
        // expected to carry tel:13900000101.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:13900000101", nextStarted(main).getDataString());
        Activity where = open(main, row(rv, 0, R.id.btn_2), GuiJiActivity.class);
        settle(1500);
        waitUntil("the courier's place", () -> screenText(where).contains("最新位置：") && screenText(where).contains("武林广场"));
    }

    @Test
    public void orderHandedToADeliveryTeamAtTheQuotedFee() throws Exception {
        // Uses the second merchant account. Here btn_2 opens DealTpOrderDialog, whose fee quote
        // must start with 配送费：￥6 before confirming; confirming sets the status to "2" and removes
        // the row.
        login("13800000002", PASSWORD);
        String a = call("/merchant/order/createOrder2", "get_address", "解放路128号", "get_tag", "120.1712,30.2560",
                "customer_tel", "13911110001", "customer_address", "湖滨银泰", "customer_tag", "120.16431,30.25788").getJSONObject("data").getString("order_id");
        MainActivity main = main("13800000002");
        RecyclerView rv = list(main, 0);
        row(rv, 0, R.id.btn_2).performClick();
        settle(100);
        FragmentManager fm = OrderJobsTest.frag(main.getSupportFragmentManager(), OrdersFragment.class).getChildFragmentManager();
        View dialog = ((DialogFragment) fm.findFragmentByTag("DealTpOrderDialog")).getDialog().getWindow().getDecorView();
        waitUntil("the quote", () -> text(dialog, R.id.tv_fee).startsWith("配送费：￥6"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the order handed over", () -> "2".equals(status(a)));
        waitUntil("the row removed", () -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void searchFindsOrdersInDeliveryByPhoneAndCancels() throws Exception {
        login(TEL, PASSWORD);
        String a = order("13911110001");
        order("13911110002");
        MainActivity main = main(TEL);
        list(main, 0);
        Activity search = open(main, main.findViewById(R.id.tv_search), SearchOrderActivity.class);
        EditText et = search.findViewById(R.id.et_search);
        // 10001 occurs in 13911110001 but not in 13911110002, so the search returns one order plus
        // the extra item.
        et.setText("10001");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = search.findViewById(R.id.recycler_view);
        waitUntil("the found order", () -> rv.getAdapter().getItemCount() == 2);
        row(rv, 0, R.id.btn_1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the order cancelled", () -> "7".equals(status(a)));
        waitUntil("the row removed", () -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void searchScreenLeftNoLongerTicks() throws Exception {
        login(TEL, PASSWORD);
        order("13911110001");
        // The explicit class name in package com.evsatro.runfast starts the search screen on its
        // own, without MainActivity.
        ActivityController<SearchOrderActivity> c = Robolectric.buildActivity(SearchOrderActivity.class,
                new Intent().setClassName("com.evsatro.runfast", SearchOrderActivity.class.getName())).setup();
        EditText et = c.get().findViewById(R.id.et_search);
        et.setText("10001");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rv = c.get().findViewById(R.id.recycler_view);
        waitUntil("the found order", () -> rv.getAdapter().getItemCount() == 2);
        // After the screen is paused, stopped and destroyed, an observer registered only then
        // counts item-range changes. It must see none during 2.5 s, which shows that the rows'
        // periodic refresh has stopped.
        c.pause().stop().destroy();
        int[] ticks = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                ticks[0]++;
            }
        });
        settle(2500);
        assertEquals(0, ticks[0]);
    }

    @Test
    public void statisticsCountTodaysOrdersAndPickedDates() throws Exception {
        login(TEL, PASSWORD);
        String a = order("13911110001");
        order("13911110002");
        courier("take", a);
        courier("pickup", a);
        courier("deliver", a);
        MainActivity main = main(TEL);
        Activity stat = open(main, main.findViewById(R.id.ll_performance), SendStatisticsActivity.class);
        // Today there are two orders created and one delivered, so the counts are expected to
        // start with 2 and 1.
        waitUntil("today's counts", () -> text(stat.getWindow().getDecorView(), R.id.tv_order_count).startsWith("2"));
        assertTrue(text(stat.getWindow().getDecorView(), R.id.tv_over_order).startsWith("1"));
        click(stat, R.id.tv_seven_days);
        assertTrue(text(stat.getWindow().getDecorView(), R.id.tv_time).contains("～"));
        // Backdates the first stored order before a custom range is picked.
        server.store.orders.getJSONObject(0).put("create_time", "2020-01-01 10:00:00");
        click(stat, R.id.tv_filter);
        android.view.ViewGroup calendar = (android.view.ViewGroup) popup().getContentView();
        // Two taps on the same calendar child set both the start and the end of the range. The
        // count is then expected to drop to 1.
        calendar.getChildAt(2).performClick();
        calendar.getChildAt(2).performClick();
        waitUntil("the picked days' counts", () -> text(stat.getWindow().getDecorView(), R.id.tv_order_count).startsWith("1"));
    }
}
