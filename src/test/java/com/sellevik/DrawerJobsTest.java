/*
 * Runs the app's main screen under Robolectric against a stub server and checks what the drawer
 * items, the settings and the screens they open do. Each test opens the main screen as a seeded
 * merchant phone and acts through views by id. It then checks toasts, started intents, dialog
 * buttons, shared preferences, the push switch and the merchant records in the stub store. The
 * helpers here find the floating alert in a view tree, press a button on the latest alert dialog
 * and read the order-taking check box.
 */
package com.sellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.CooperationTuanduiActivity;
import com.evsatro.runfast.HelpInfoActivity;
import com.evsatro.runfast.R;
import com.evsatro.runfast.ShangHuInfoActivity;
import com.evsatro.runfast.WenDangActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sellevik.activities.CenterOrderActivity;
import com.sellevik.activities.CenterStationMapActivity;
import com.sellevik.activities.DisclaimerNoticeActivity;
import com.sellevik.activities.LoginActivity;
import com.sellevik.activities.MainActivity;
import com.sellevik.activities.MeituanBindActivity;
import com.sellevik.activities.MeituanBindSettingActivity;
import com.sellevik.activities.NotificationsActivity;
import com.sellevik.activities.PhoneSetUpActivity;
import com.sellevik.activities.SettingActivity;
import com.sellevik.floatingview.FloatingMagnetView;
import com.sellevik.model.LogEvent;
import com.sellevik.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** Issue 8: the main screen's drawer, settings and the screens they open. */
public class DrawerJobsTest extends AppTestBase {
    /**
     * A second seeded merchant. In these tests it gets the Meituan floating alert and the
     * spread-station screen, and TEL gets neither.
     */
    private static final String TEL2 = "13800000002";
    /**
     * Returns the merchant record held in the stub server's store, looked up by phone. Tests read
     * it after actions to see what the app sent. They also change it before opening screens, so
     * the server answers differently, as with the cleared address or the removed team id.
     */
    private JSONObject merchant(String tel) {
        return server.store.find("merchants", "tel", tel);
    }

    /**
     * Returns only the activity and drops its controller. Tests that must pause or destroy the
     * screen call openMain themselves.
     */
    private MainActivity main(String tel) {
        return openMain(tel).get();
    }

    /**
     * Depth-first search that checks the view itself and then each child in order, returning the
     * first FloatingMagnetView. It returns null when the tree has none, and the Meituan tests read
     * null as "no alert". A view that is not a ViewGroup fails the loop test at once and falls
     * through to null.
     */
    private static FloatingMagnetView floating(View v) {
        if (v instanceof FloatingMagnetView) {
            return (FloatingMagnetView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            FloatingMagnetView f = floating(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Clicks one of the DialogInterface.BUTTON_* buttons of the most recently shown AlertDialog.
     * With no dialog shown, the chained call throws a NullPointerException.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /**
     * Order-taking state as shown by cb_status. The switch tests pair checked with server state
     * "0" and unchecked with "-1".
     */
    private static boolean checked(Activity a) {
        return ((CheckBox) a.findViewById(R.id.cb_status)).isChecked();
    }

    /**
     * Each tap on ll_status must flip three things together: the box, the merchant's server state
     * ("-1" closed, "0" open) and whether JPush is stopped.
     */
    @Test
    public void orderTakingSwitchSavesStateAndStopsOrResumesPush() {
        MainActivity main = main(TEL);
        assertTrue(checked(main));
        click(main, R.id.ll_status);
        waitUntil("closed", () -> !checked(main));
        assertEquals("-1", merchant(TEL).getString("state"));
        assertTrue(JPushInterface.isPushStopped(main));
        click(main, R.id.ll_status);
        waitUntil("open again", () -> checked(main));
        assertEquals("0", merchant(TEL).getString("state"));
        assertFalse(JPushInterface.isPushStopped(main));
    }

    /**
     * Two failures in a row: the server refuses the call once all stored tokens are gone, and then
     * it is not reachable at all. Each failure gives its own toast, and after both the box, push
     * and server state must all still read as open.
     */
    @Test
    public void switchFailingOnServerLeavesBoxAndPush() {
        MainActivity main = main(TEL);
        server.store.tokens.clear();
        click(main, R.id.ll_status);
        waitUntil("refusal", () -> lastToast().equals("请重新登录"));
        // With the server stopped, the second tap ends in the network-error toast rather than the
        // re-login one.
        server.stop();
        click(main, R.id.ll_status);
        waitUntil("network error", () -> lastToast().equals("切换状态失败"));
        assertTrue(checked(main));
        assertFalse(JPushInterface.isPushStopped(main));
        assertEquals("0", merchant(TEL).getString("state"));
    }

    /**
     * Opening the main screen stores the merchant and team topics and updates them when the
     * server's team list changes. Destroying the screen removes log rows dated on other days.
     */
    @Test
    public void topicsBecomeTagsAndLogsOfOtherDaysGo() {
        // A log row dated far in the past, saved before the screen opens, must be gone once the
        // screen is destroyed.
        LogEvent old = new LogEvent();
        old.setEvent("old");
        old.setDate("2000-01-01");
        old.save();
        ActivityController<MainActivity> c = openMain(TEL);
        // merchant_1 and team_1/team_2 come from the seeded merchant's id 1 and its team ids 1 and
        // 2.
        assertEquals("[\"merchant_1\",\"team_1\",\"team_2\"]", SharedPreferenceUtil.getString("topics"));
        // Removing team 2 on the server and then letting 2.5 s pass must drop team_2 from the
        // stored topics, with no further action by the test.
        merchant(TEL).getJSONArray("team_ids").remove("2");
        settle(2500);
        assertEquals("[\"merchant_1\",\"team_1\"]", SharedPreferenceUtil.getString("topics"));
        // Taking the controller out of the base class's list of open main screens before
        // destroying it here means the base class no longer holds it.
        mains.remove(c);
        c.pause().stop().destroy();
        // Exactly one row must remain, the one the destroy writes itself. So the old-row cleanup
        // runs before that entry is saved.
        try (Cursor rows = LitePal.getDatabase().rawQuery("select event from " + LitePal.table(LogEvent.class), null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("MainActivity onDestroy", rows.getString(0));
        }
    }

    /**
     * TEL has no bound Meituan store and gets no alert even after half a second. TEL2 is bound, so
     * its main screen stores the Meituan token and adds the alert, and tapping the alert opens
     * MeituanBindSettingActivity.
     */
    @Test
    public void meituanCheckShowsAlertOnlyWhileStoreBound() {
        MainActivity unbound = main(TEL);
        settle(500);
        assertNull(floating(unbound.getWindow().getDecorView()));
        MainActivity bound = main(TEL2);
        waitUntil("the alert", () -> floating(bound.getWindow().getDecorView()) != null);
        assertEquals("mt-4f2a9c7e", SharedPreferenceUtil.getString("meituan_token"));
        FloatingMagnetView alert = floating(bound.getWindow().getDecorView());
        // A down and an up at the same point inside the view count as a tap for the magnet view.
        alert.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        alert.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(MeituanBindSettingActivity.class.getName(), nextStarted(bound).getComponent().getClassName());
    }

    /**
     * An empty address on the server makes the main screen start the personal-info screen.
     */
    @Test
    public void merchantWithoutAddressIsSentToPersonalInfo() {
        merchant(TEL).put("address", "");
        MainActivity main = main(TEL);
        assertEquals(ShangHuInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * The teams screen lists the merchant's two teams. Confirming the unbind of the first team
     * removes it on the server, and the "解除成功" dialog then logs the user out. The token is
     * blanked, push stops, and LoginActivity starts with FLAG_ACTIVITY_CLEAR_TASK so the old task
     * is cleared.
     */
    @Test
    public void teamsListAndUnbindAsksToLogInAgain() {
        MainActivity main = main(TEL);
        Activity teams = open(main, R.id.ll_cooperation_team, CooperationTuanduiActivity.class);
        ListView list = teams.findViewById(R.id.lv_group);
        waitUntil("the teams", () -> list.getAdapter().getCount() == 2);
        // Passing a null convertView builds row 0 afresh, outside the list's own layout, just to
        // read its text and click its button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("杭州城西配送队", ((TextView) row.findViewById(R.id.tv_team_name)).getText().toString());
        row.findViewById(R.id.btn_dismiss).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("unbound", () -> merchant(TEL).getJSONArray("team_ids").size() == 1);
        waitUntil("ask to log in", () -> "解除成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(teams);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", SharedPreferenceUtil.getString("token"));
        assertTrue(JPushInterface.isPushStopped(teams));
    }

    /**
     * The team-list reply is held on a latch until after the screen is destroyed. The adapter must
     * stay empty, which shows that a reply reaching a destroyed screen is not put into its list.
     */
    @Test
    public void teamsListLeftWhileLoadingIsNotFilledAfterwards() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // Replaces the stub handler for this path; the server thread blocks on the latch and so
        // holds back the reply.
        server.open("/api/teamMerchant/getMerchantRelateTeams", r -> {
            left.await();
            return StubServer.ok(JSON.parseArray("[{\"team_id\":1,\"team_name\":\"杭州城西配送队\"}]"));
        });
        ActivityController<CooperationTuanduiActivity> teams = Robolectric.buildActivity(CooperationTuanduiActivity.class).setup();
        ListView list = teams.get().findViewById(R.id.lv_group);
        // Destroy first, then release the reply and give its callbacks 500 ms to run.
        teams.pause().stop().destroy();
        left.countDown();
        settle(500);
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * TEL2 belongs to a spread station, so its main screen opens the spread notice naming the
     * station, and the centre-order item only shows a toast. Once spread_id is "0", the same
     * merchant is sent to the teams screen, which shows its no-team notice.
     */
    @Test
    public void noTeamOpensSpreadScreenOrTeamsScreen() {
        MainActivity spread = main(TEL2);
        Activity notice = follow(nextStarted(spread));
        assertTrue(screenText(notice), screenText(notice).contains("城东推广站"));
        click(spread, R.id.ll_center_order);
        assertEquals("你加入的团队暂未开启集中配送模式", lastToast());
        merchant(TEL2).getJSONObject("spread").put("spread_id", "0");
        Intent next = nextStarted(main(TEL2));
        assertEquals(CooperationTuanduiActivity.class.getName(), next.getComponent().getClassName());
        Activity teams = follow(next);
        waitUntil("no-team notice", () -> teams.findViewById(R.id.tv_no_tuandui).getVisibility() == View.VISIBLE);
    }

    /**
     * Binding a Meituan store from start to end. The settings screen starts unbound and the bind
     * form sends shop name, token and store id. Then the bind screen finishes and, after a pause
     * and resume, the settings screen shows the store and the unbind button while the main screen
     * gains the alert. A confirmed unbind clears the server record and removes the alert.
     */
    @Test
    public void meituanBindShowsStoreAndAlertThenUnbind() {
        MainActivity main = main(TEL);
        click(main, R.id.ll_meituan);
        Intent settingIntent = nextStarted(main);
        // Gives the started intent the app's package name com.evsatro.runfast so Robolectric can
        // build the settings activity from it; the class name stays the same.
        settingIntent.setClassName("com.evsatro.runfast", MeituanBindSettingActivity.class.getName());
        ActivityController<MeituanBindSettingActivity> setting =
                Robolectric.buildActivity(MeituanBindSettingActivity.class, settingIntent).setup();
        waitUntil("unbound state", () -> screenText(setting.get()).contains("授权绑定"));
        Activity bind = open(setting.get(), R.id.btn, MeituanBindActivity.class);
        type(bind, R.id.et_shop_name, "西湖小厨(文三路店)");
        type(bind, R.id.et_token, "mt-token-1");
        type(bind, R.id.et_wm_poi_id, "9900");
        click(bind, R.id.btn_confirm);
        waitUntil("bound on server", () -> merchant(TEL).getJSONObject("meituan") != null);
        waitUntil("bind screen closed", bind::isFinishing);
        assertEquals("mt-token-1", merchant(TEL).getJSONObject("meituan").getString("token"));
        // The bound store appears on the settings screen only after this pause and resume.
        setting.pause().resume();
        waitUntil("bound state", () -> screenText(setting.get()).contains("西湖小厨(文三路店)"));
        assertTrue(screenText(setting.get()).contains("解除绑定"));
        waitUntil("alert on main", () -> floating(main.getWindow().getDecorView()) != null);
        click(setting.get(), R.id.btn);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("unbound on server", () -> merchant(TEL).getJSONObject("meituan") == null);
        waitUntil("alert gone", () -> floating(main.getWindow().getDecorView()) == null);
        assertTrue(screenText(setting.get()).contains("授权绑定"));
    }

    /**
     * The delivering list loads orders page by page: 5, then 2 more, then none. Adapter counts are
     * taken minus one because one item beyond the orders holds the "没有更多了" footer. A keyword
     * search leaves one order, whose row opens its timeline by qr_id. On the at-station tab, the
     * row button opens a map centred on the station.
     */
    @Test
    public void centreOrdersPageSearchTimelineAndStation() {
        CenterOrderActivity centre = (CenterOrderActivity) open(main(TEL), R.id.ll_center_order, CenterOrderActivity.class);
        FragmentPagerItemAdapter pages =
                (FragmentPagerItemAdapter) ((android.support.v4.view.ViewPager) centre.findViewById(R.id.pager)).getAdapter();
        RecyclerView delivering = pages.getPage(0).getView().findViewById(R.id.recycler_view);
        // Example: the first page brings 5 orders, so the adapter holds 6 items.
        waitUntil("first page", () -> delivering.getAdapter().getItemCount() - 1 == 5);
        settle(300);
        // Scrolling far past the end asks for the next page. The short settle before each scroll
        // lets the new rows lay out first.
        delivering.scrollBy(0, 5000);
        waitUntil("second page", () -> delivering.getAdapter().getItemCount() - 1 == 7);
        settle(300);
        delivering.scrollBy(0, 5000);
        settle(500);
        delivering.scrollBy(0, 500);
        settle(300);
        assertTrue(screenText(centre), screenText(centre).contains("没有更多了"));
        // With all 7 orders loaded, further scrolls add nothing: 7 orders plus the footer make 8.
        assertEquals(8, delivering.getAdapter().getItemCount());
        EditText search = centre.findViewById(R.id.et_search);
        search.setText("黄龙");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search result", () -> delivering.getAdapter().getItemCount() - 1 == 1);
        settle(300);
        delivering.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent infoIntent = nextStarted(centre);
        assertEquals("Q1002", infoIntent.getStringExtra("qr_id"));
        Activity info = follow(infoIntent);
        waitUntil("the timeline", () -> screenText(info).contains("配送员张伟已从武林集散站取件"));
        assertTrue(screenText(info).contains("A-002"));

        RecyclerView atStation = pages.getPage(1).getView().findViewById(R.id.recycler_view);
        waitUntil("station list", () -> atStation.getAdapter().getItemCount() - 1 == 3);
        settle(300);
        atStation.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_button).performClick();
        Intent mapIntent = nextStarted(centre);
        assertEquals(CenterStationMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        Activity map = follow(mapIntent);
        assertTrue(screenText(map).contains("武林集散站"));
        // The map camera's target must equal the station's coordinates to within 1e-6 degrees.
        com.amap.api.maps.model.LatLng at = ((com.amap.api.maps.MapView) map.findViewById(R.id.map_view)).getMap()
                .getCameraPosition().target;
        assertEquals(30.2760, at.latitude, 1e-6);
        assertEquals(120.1650, at.longitude, 1e-6);
        // The third page, made only now, keeps to the keyword typed before: none of its orders match.
        ((android.support.v4.view.ViewPager) centre.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil("the third page, kept to the keyword", () -> pages.getPage(2) != null
                && pages.getPage(2).getView().findViewById(R.id.ll_no_order).getVisibility() == View.VISIBLE);
    }

    /**
     * The API-documents item opens WenDangActivity. Its web view loads the printer platform login
     * page, with the merchant id and phone in the query.
     */
    @Test
    public void interfaceDocumentsLoadPrinterPlatform() {
        Activity docs = open(main(TEL), R.id.ll_interface_send_order, WenDangActivity.class);
        WebView web = docs.findViewById(R.id.wendang_webview);
        waitUntil("the printer page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().contains("apiLogin?merchant_id=1&tel=" + TEL));
        assertTrue(screenText(docs).contains("第三方对接"));
    }

    /**
     * With the server stopped and isapi false, the documents lookup fails. The screen must show
     * the network-error toast and must have dismissed its waiting dialog.
     */
    @Test
    public void interfaceDocumentsShowAFailedLookupAndEndTheWait() {
        server.stop();
        start(WenDangActivity.class, new Intent().putExtra("isapi", false));
        waitFor("the failure shown", () -> "网络错误，请重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Fixed-text screens reached from the main and settings screens show their string resources.
     * The push-setting button starts the system's app-notification settings for this package, and
     * the notifications screen shows its empty text.
     */
    @Test
    public void pushSettingHelpDisclaimerAndNotificationsShowContent() {
        MainActivity main = main(TEL);
        Activity setting = open(main, R.id.ll_setting, SettingActivity.class);
        Activity push = open(setting, R.id.ll_push_setting, PhoneSetUpActivity.class);
        assertTrue(screenText(push).contains(push.getString(R.string.push_setting_text)));
        click(push, R.id.btn_open_notification);
        Intent system = nextStarted(push);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(push.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        Activity help = open(setting, R.id.ll_help_center, HelpInfoActivity.class);
        assertTrue(screenText(help).contains(help.getString(R.string.help_text)));
        Activity disclaimer = open(main, R.id.tv_disclaimer_notice, DisclaimerNoticeActivity.class);
        assertTrue(screenText(disclaimer).contains(disclaimer.getString(R.string.disclaimer_text)));
        Activity notes = open(main, R.id.rl_notifications, NotificationsActivity.class);
        assertTrue(screenText(notes).contains("暂无通知"));
    }
}
