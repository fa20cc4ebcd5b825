/*
 * Robolectric tests drive the old main screen (MainOldActivity) through its open-orders,
 * all-orders, mine and user tabs against a local test server, checking both what the screens show
 * and what the server stored: orders, fund logs, feedback, connect requests and take-backs. Before
 * each test the merchant logs in. Each test seeds orders with push, moves them along with send,
 * opens screens and polls asynchronous loads with waitFor. Private helpers read list rows through
 * the HeaderViewListAdapter wrapper, click names in grid popups and confirm dialogs. They also
 * simulate an offline device or an unreachable server by swapping the active NetworkInfo and the
 * runfast.server system property, restoring both after each attempt.
 */
package com.evsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.fragment.MineFragement;
import com.evsatro.fragment.OpenorderFragement;
import com.evsatro.fragment.UserFragement;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.runfast.*;
import com.gprinter.sample.PrinterConnectDialog;
import com.gprinter.service.GpPrintService;
import com.sellevik.AppTestBase;
import com.sellevik.activities.*;
import com.sellevik.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import stubserver.StubServer;

/** Issue 9: the old main screen's four tabs, their popups and the screens they open. */
public class OldMainJobsTest extends AppTestBase {

    /**
     * Runs before every test, so each one starts logged in as the TEL merchant and can open
     * merchant screens straight away.
     */
    @Before
    public void logIn() {
        login(TEL, PASSWORD);
    }

    private MainOldActivity main() {
        // Waits 300 ms after the start so tab clicks land on a screen that has had time to run its
        // first loads.
        MainOldActivity main = start(MainOldActivity.class);
        settle(300);
        return main;
    }

    /** An order another platform pushes to merchant 1 (pay status "1": cash on delivery); returns its id. */
    private String push(String name, String payStatus) {
        // The server's reply carries the new id under data.order_id. Every pushed order gets the
        // same customer_tag, a longitude,latitude pair that the map test later reads back as lo
        // 120.15 and ln 30.28. Its address is the name plus 家, so 取单 gets the address 取单家, which
        // the detail screen shows.
        return call("/stub/platform/order", "merchant_id", "1", "order_from", "饿了么", "customer_name", name, "customer_tel", "13700000001",
                "customer_address", name + "家", "customer_tag", "120.1500,30.2800", "order_price", "30", "pay_status", payStatus)
                .getJSONObject("data").getString("order_id");
    }

    /** Hands an order to a team (to the courier if given, then moved by the courier's actions). */
    private void send(String orderId, String courierId, String... actions) {
        // dealTpOrder hands the order over with pay_type 2. An empty courierId, as in send("1001",
        // ""), gives it to the team with no courier. Actions run in the given order (take, pickup,
        // deliver), and each must answer code 200, so a transition the server rejects fails the
        // test at once.
        assertEquals(200, call("/merchant/order/dealTpOrder?pay_type=2&order_id=" + orderId + "&courier_id=" + courierId).getIntValue("code"));
        for (String a : actions) {
            assertEquals(200, call("/stub/courier/" + a + "?courier_id=" + courierId + "&order_id=" + orderId).getIntValue("code"));
        }
    }

    private JSONObject order(String id) {
        // The store's ids start at 1001 and follow push order, so order "1001" is index 0 and
        // "1012" is index 11; pushing in any other order would point at the wrong record.
        return server.store.orders.getJSONObject(Integer.parseInt(id) - 1001);
    }

    private static ListAdapter rows(ListView lv) {
        // The lists carry a refresh header and a load-more footer. The wrapped adapter holds only
        // the order rows, so position 0 is the first order, not the header. A list without header
        // or footer would fail this cast.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** The row at adapter position i, bound as the list binds it. */
    private static View row(ListView lv, int i) {
        // With a null convertView the adapter inflates a fresh view outside the list. Clicks on it
        // still run the listeners the adapter set, which is how the tests press row buttons
        // without layout.
        return rows(lv).getView(i, null, lv);
    }

    private static int rowCount(ListView lv) {
        // A null adapter counts as zero rows, so polling can start before the first load has given
        // the list an adapter.
        return lv.getAdapter() == null ? 0 : rows(lv).getCount();
    }

    private static void waitRows(ListView lv, int n) {
        // Waits for the exact count, so a page that loads too many rows fails just like one that
        // loads too few.
        waitFor(n + " rows", () -> rowCount(lv) == n);
    }

    /** Taps the list's footer, which loads the next page. */
    private static void more(ListView lv) {
        // This is the outer adapter, whose last position is the footer; getCount() - 1 picks the
        // footer rather than the last order.
        ListAdapter a = lv.getAdapter();
        a.getView(a.getCount() - 1, null, lv).performClick();
    }

    private static String text(View root) {
        // Concatenates, depth first, every TextView's text (buttons included), each followed by a
        // newline. A check such as contains("客户1\n") therefore matches 客户1 but not 客户11.
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            sb.append(text(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Clicks a name in the grid popup the last click opened. */
    private static void pick(String name) {
        // The grid is the popup content's child at index 1. Items are compared to the name with
        // equals, so the grid adapter's items must be the names themselves. The click goes to
        // peisong_button on a freshly bound cell.
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) popup().getContentView()).getChildAt(1);
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (name.equals(a.getItem(i))) {
                a.getView(i, null, grid).findViewById(R.id.peisong_button).performClick();
                return;
            }
        }
        // Reached only when no item equals the name, so a missing courier or team fails with its
        // name in the message.
        throw new AssertionError(name + " not in the grid");
    }

    /**
     * Presses the positive button of the newest dialog, which must be an AlertDialog or the cast
     * throws.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void openOrdersArePagedExpandedDispatchedAndCancelled() {
        // With 11 waiting orders the first page holds 10, and a footer tap brings the 11th. Rows
        // come newest first, so row 0 is 客户11.
        for (int i = 1; i <= 11; i++) {
            push("客户" + i, "0");
        }
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_open);
        ListView lv = main.findViewById(R.id.openorder_order);
        waitRows(lv, 10);
        more(lv);
        waitRows(lv, 11);
        View first = row(lv, 0);
        assertTrue(text(first).contains("客户11"));
        first.findViewById(R.id.openorder_downimage).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.openorder_zilistview).getVisibility());
        // The id is read before dispatch, because the row leaves the list afterwards and positions
        // shift.
        String id = ((AllorderInfo) rows(lv).getItem(0)).getOrder_id();
        // Dispatch to a courier of the first team, settled afterwards at a fee chosen under 选择配送费.
        first.findViewById(R.id.openorder_caozuo).performClick();
        // The operations popup stays open across the nested courier and fee popups, so pop keeps
        // pointing at it while popup() moves on to whichever opened last.
        View pop = popup().getContentView();
        pop.findViewById(R.id.caozuo_zhipai).performClick();
        pick("李强");
        pop.findViewById(R.id.caozuo_shihou).performClick();
        waitFor("the fee", () -> ((TextView) pop.findViewById(R.id.caozuo_reserveeplain)).getText().length() > 0);
        // The settle-later fee shows 6 first; picking pop_9 in the fee popup replaces it with 9,
        // which the server then records as merchant_pay_fee.
        assertEquals("6", ((TextView) pop.findViewById(R.id.caozuo_reserveeplain)).getText().toString());
        pop.findViewById(R.id.caozuo_feiyong).performClick();
        popup().getContentView().findViewById(R.id.pop_9).performClick();
        waitFor("the chosen fee", () -> ((TextView) pop.findViewById(R.id.caozuo_reserveeplain)).getText().toString().equals("9"));
        pop.findViewById(R.id.caozuo_send).performClick();
        waitFor("dispatched", () -> lastToast().equals("下单成功"));
        // The dispatched order leaves the open list, so 11 rows become 10, and the server holds it
        // at status 3 with courier 102 and pay_way 2.
        waitRows(lv, 10);
        JSONObject sent = order(id);
        assertEquals("3", sent.getString("status"));
        assertEquals("102", sent.getString("courier_id"));
        assertEquals("2", sent.getString("pay_way"));
        assertEquals("9", sent.getString("merchant_pay_fee"));
        // Cancel another one from its popup: the list reloads without it.
        String other = ((AllorderInfo) rows(lv).getItem(1)).getOrder_id();
        // Row 1 is used because the earlier dispatch removed the old row 0; cancelling sets status
        // 7 and the list drops to 9.
        row(lv, 1).findViewById(R.id.openorder_caozuo).performClick();
        popup().getContentView().findViewById(R.id.caozuo_chexiao).performClick();
        waitFor("cancelled", () -> lastToast().equals("订单撤销成功"));
        assertEquals("7", order(other).getString("status"));
        waitRows(lv, 9);
        // To the second team as a whole, paid now at a fee typed in the fee popup; a reload leaves it out.
        String toTeam = ((AllorderInfo) rows(lv).getItem(0)).getOrder_id();
        row(lv, 0).findViewById(R.id.openorder_caozuo).performClick();
        // The team tab's second child picks the second team, and fatuandui sends to the whole
        // team. liji opens the fee popup, where a typed 7.5 is saved under runfast/qian as a float
        // and shown with two decimals as 7.50.
        View team = popup().getContentView();
        ((ViewGroup) ((ViewGroup) team.findViewById(R.id.caozuo_webnav)).getChildAt(0)).getChildAt(1).performClick();
        team.findViewById(R.id.caozuo_fatuandui).performClick();
        team.findViewById(R.id.caozuo_liji).performClick();
        View fees = popup().getContentView();
        ((TextView) fees.findViewById(R.id.pop_edittext)).setText("7.5");
        fees.findViewById(R.id.pop_shoudong).performClick();
        assertEquals(7.5f, main.getSharedPreferences("runfast", 0).getFloat("qian", 0), 0);
        waitFor("the chosen fee", () -> ((TextView) team.findViewById(R.id.caozuo_reserveeplain)).getText().toString().equals("7.50"));
        team.findViewById(R.id.caozuo_send).performClick();
        waitFor("dispatched", () -> lastToast().equals("下单成功"));
        waitRows(lv, 8);
        assertEquals("2", order(toTeam).getString("team_id"));
        assertEquals("1", order(toTeam).getString("pay_way"));
        assertEquals("7.50", order(toTeam).getString("merchant_pay_fee"));
        // A fresh order plus the static refresh brings the list to 9 (8 left plus the new one),
        // and the loop checks that the team order does not come back.
        push("客户12", "0");
        OpenorderFragement.shuaxin();
        waitRows(lv, 9);
        for (int i = 0; i < 9; i++) {
            assertFalse(toTeam.equals(((AllorderInfo) rows(lv).getItem(i)).getOrder_id()));
        }
    }

    @Test
    public void openOrdersRefreshAndLoadMoreEndWhenTheNetworkFails() {
        // 21 orders make three pages of at most 10, so a second page exists for failLoads to fetch
        // after its failed attempts.
        for (int i = 1; i <= 21; i++) {
            push("客户" + i, "0");
        }
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_open);
        ListView lv = main.findViewById(R.id.openorder_order);
        waitRows(lv, 10);
        failLoads(main, lv);
    }

    /** Pulls the list down past its header and lets go, as a person refreshes it; returns the header. */
    private static View pull(ListView lv) {
        // All three events share one timestamp. DOWN is at y 10, then MOVE and UP at y 600, a
        // 590-pixel drag meant to pull past the header. The header is the outer adapter's position
        // 0.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            lv.onTouchEvent(MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
        }
        return lv.getAdapter().getView(0, null, lv);
    }

    /**
     * Refreshes and loads more while offline, then while the server can't be reached: each attempt
     * must end (header and footer back at rest) and lose no page.
     */
    private void failLoads(Activity main, ListView lv) {
        whileFailing(main, () -> {
            // The header's first child is its progress view. It must show right after release and
            // hide once the refresh fails, proving the failed load still ends the refresh.
            View progress = ((ViewGroup) pull(lv)).getChildAt(0);
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitFor("the refresh to end", () -> progress.getVisibility() == View.GONE);
            moreFails(lv);
        });
        // Two failed refreshes and two failed load-mores must leave the first page untouched at 10
        // rows.
        assertEquals(10, rowCount(lv));
        more(lv);
        waitRows(lv, 20);
        // Newest first, row 10 holds 客户11 only if page 2 begins right after page 1, so no failed
        // attempt advanced or repeated the page counter.
        assertTrue(text(row(lv, 10)).contains("客户11\n"));
    }

    /** Asks for the next page while loads fail and waits for the footer to come back to rest. */
    private static void moreFails(ListView lv) {
        more(lv);
        // The footer's whole text must be exactly the load-more label again, so any loading text
        // it showed has been replaced.
        waitFor("the footer again", () -> text(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).equals("点击加载更多\n"));
    }

    /** Runs the attempt once with no network and once with the server out of reach, then connects again. */
    private void whileFailing(Activity a, Runnable attempt) {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be put back after the offline pass.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Two passes: offline first (offline == 1), then online but pointed at port 1 on
        // localhost, where the test expects no server. Each pass changes only one thing.
        for (int offline = 1; offline >= 0; offline--) {
            if (offline == 1) {
                shadowOf(cm).setActiveNetworkInfo(null);
            } else {
                System.setProperty("runfast.server", "http://127.0.0.1:1");
            }
            attempt.run();
            // Both the network and the server address are restored after every pass, so the second
            // pass runs online and the code after the loop talks to the real test server.
            shadowOf(cm).setActiveNetworkInfo(online);
            System.setProperty("runfast.server", server.url());
        }
    }

    @Test
    public void openOrderRowsStayWholeAfterADispatchAndShowOrdersWithoutPayStatus() {
        for (int i = 1; i <= 3; i++) {
            push("客户" + i, "0");
        }
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_open);
        ListView lv = main.findViewById(R.id.openorder_order);
        // Three waiting orders fit on one page; dispatching row 0 must leave 2 rows, checked for
        // full height.
        waitRows(lv, 3);
        settle(300);
        row(lv, 0).findViewById(R.id.openorder_caozuo).performClick();
        View pop = popup().getContentView();
        pop.findViewById(R.id.caozuo_zhipai).performClick();
        pick("李强");
        pop.findViewById(R.id.caozuo_shihou).performClick();
        waitFor("the fee", () -> ((TextView) pop.findViewById(R.id.caozuo_reserveeplain)).getText().length() > 0);
        pop.findViewById(R.id.caozuo_send).performClick();
        waitFor("dispatched", () -> lastToast().equals("下单成功"));
        waitRows(lv, 2);
        rowsAtFullHeight(lv);
        // An order the server sends with no pay status is listed on both tabs.
        JSONObject page = call("/Api/Order/getOrder", "status", "1", "page", "1");
        // The real first page is fetched, its first order loses pay_status, and from then on the
        // server answers getOrder with that edited page.
        page.getJSONObject("data").getJSONArray("list").getJSONObject(0).remove("pay_status");
        server.open("/Api/Order/getOrder", req -> page);
        OpenorderFragement.shuaxin();
        settle(500);
        // The open tab labels the order without a pay status 已支付, while the all tab labels it 货到付,
        // so each tab handles the missing field its own way.
        assertTrue(text(row(lv, 0)).contains("已支付"));
        click(main, R.id.mainold_tab_all);
        click(main, R.id.allorder_allorder);
        ListView all = main.findViewById(R.id.allorder_listview);
        waitRows(all, 2);
        assertTrue(text(row(all, 0)).contains("货到付"));
    }

    /** The list's rows on screen are at full height: none is left collapsed by a removal's animation. */
    private static void rowsAtFullHeight(ListView lv) {
        // The 500 ms wait lets a removal animation finish. A row whose height an animation changed
        // and recycling kept would then have a fixed height instead of WRAP_CONTENT.
        settle(500);
        for (int i = 0; i < lv.getChildCount(); i++) {
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lv.getChildAt(i).getLayoutParams().height);
        }
    }

    @Test
    public void dispatchNeedsPayTypeAndReserveBalance() {
        String id = push("客户", "0");
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_open);
        ListView lv = main.findViewById(R.id.openorder_order);
        waitRows(lv, 1);
        row(lv, 0).findViewById(R.id.openorder_caozuo).performClick();
        View pop = popup().getContentView();
        // Paid from the team's reserve: refused while the balance is short, then deducted from it.
        server.store.fundLogs.put("1:1", new JSONArray());
        // The fund log is emptied first, so the team's reserve holds nothing when send is first
        // pressed.
        pop.findViewById(R.id.caozuo_faqun).performClick();
        pick("文教一组");
        pop.findViewById(R.id.caozuo_reserve).performClick();
        waitFor("the fee", () -> ((TextView) pop.findViewById(R.id.caozuo_reserveeplain)).getText().length() > 0);
        pop.findViewById(R.id.caozuo_send).performClick();
        waitFor("refused", () -> lastToast().equals("储备金余额不足"));
        // A refused dispatch must leave the order waiting at status 1.
        assertEquals("1", order(id).getString("status"));
        // Adding a 10.00 recharge makes the same popup's second send go through without reopening
        // it.
        server.store.fundLogs.get("1:1").add(JSON.parseObject("{type:'1',money:'10.00',backups:'商户充值',create_time:'2025-03-05 10:00:00'}"));
        pop.findViewById(R.id.caozuo_send).performClick();
        waitFor("dispatched", () -> lastToast().equals("下单成功"));
        assertEquals("2", order(id).getString("status"));
        assertEquals("11", order(id).getString("group_id"));
        // The deduction is a second log entry of -6, the fee the popup showed, leaving 10 - 6 = 4
        // in the reserve.
        assertEquals("-6", server.store.fundLogs.get("1:1").getJSONObject(1).getString("money"));
    }

    @Test
    public void allOrdersFilterSearchPageAndArchive() {
        for (int i = 1; i <= 14; i++) {
            push("客户" + i, "0");
        }
        // Three orders are moved to different stages, taken, picked up and delivered, so each
        // status tab has exactly one order.
        send("1001", "101", "take");
        send("1002", "102", "take", "pickup");
        send("1003", "103", "take", "pickup", "deliver");
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_all);
        ListView lv = main.findViewById(R.id.allorder_listview);
        waitRows(lv, 10);
        more(lv);
        // With 14 pushed and three handed to couriers, the default list reaches 11 rows after one
        // footer tap.
        waitRows(lv, 11);
        click(main, R.id.allorder_qudanzhong);
        waitRows(lv, 1);
        // The newline after 客户1 keeps 客户10 to 客户14 from matching.
        assertTrue(text(row(lv, 0)).contains("客户1\n"));
        click(main, R.id.allorder_peisongzhong);
        waitFor("delivering", () -> rowCount(lv) == 1 && text(row(lv, 0)).contains("客户2\n"));
        click(main, R.id.allorder_send_over);
        waitFor("delivered", () -> rowCount(lv) == 1 && text(row(lv, 0)).contains("客户3\n"));
        Button archive = row(lv, 0).findViewById(R.id.allorder_weizhijiankong);
        // A delivered row's action button is labelled 完成归档, and pressing it sets the order's file
        // flag to 1 on the server.
        assertEquals("完成归档", archive.getText().toString());
        archive.performClick();
        waitFor("archived", () -> lastToast().equals("订单归档成功！"));
        assertEquals("1", order("1003").getString("file"));
        click(main, R.id.allorder_more);
        waitFor("the archive", () -> rowCount(lv) == 1 && text(row(lv, 0)).contains("已归档"));
        click(main, R.id.allorder_allorder);
        waitRows(lv, 10);
        // The search is typed into the field, and pressing the search button filters the list to
        // the single match.
        type(main, R.id.allorder_searchedittext, "客户12");
        click(main, R.id.allorder_search);
        waitRows(lv, 1);
        // Cancel and archive a waiting one ("撤销归档").
        row(lv, 0).findViewById(R.id.allorder_weizhijiankong).performClick();
        // For a waiting order the same button cancels and archives after confirmation: status 7,
        // file 1, and the row disappears.
        yes();
        waitFor("cancelled", () -> lastToast().equals("订单撤销成功"));
        assertEquals("7", order("1012").getString("status"));
        assertEquals("1", order("1012").getString("file"));
        waitRows(lv, 0);
    }

    @Test
    public void allOrdersRefreshAndLoadMoreEndWhenTheNetworkFails() {
        // Same setup as the open-orders failure test, so failLoads sees three pages on the all tab
        // too.
        for (int i = 1; i <= 21; i++) {
            push("客户" + i, "0");
        }
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_all);
        ListView lv = main.findViewById(R.id.allorder_listview);
        waitRows(lv, 10);
        failLoads(main, lv);
    }

    @Test
    public void allOrdersRowsShowTheirOwnStateAndArchivingEndsItsThread() {
        for (int i = 1; i <= 3; i++) {
            push("客户" + i, "0");
        }
        // Two delivered and one waiting, so the default list has one waiting row and the delivered
        // tab two.
        send("1001", "101", "take", "pickup", "deliver");
        send("1002", "102", "take", "pickup", "deliver");
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_all);
        ListView lv = main.findViewById(R.id.allorder_listview);
        waitRows(lv, 1);
        View waiting = row(lv, 0);
        // The waiting row shows the state label; the next check reuses this very view for a
        // delivered order.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.allorder_orderstate).getVisibility());
        click(main, R.id.allorder_send_over);
        waitFor("delivered", () -> rowCount(lv) == 2);
        // The row that showed the waiting order shows a delivered one without the waiting label.
        assertEquals(View.GONE, rows(lv).getView(0, waiting, lv).findViewById(R.id.allorder_orderstate).getVisibility());
        settle(300);
        // Threads tied to the fragment are recorded before archiving, so any new ones the archive
        // starts can be told apart.
        Set<Thread> earlier = threads(AllorderFragement.class);
        row(lv, 0).findViewById(R.id.allorder_weizhijiankong).performClick();
        waitFor("archived", () -> lastToast().equals("订单归档成功！"));
        waitRows(lv, 1);
        rowsAtFullHeight(lv);
        // The archive's worker must finish: eventually every thread tied to the fragment was
        // already there before the click.
        waitFor("the archiving thread to end", () -> earlier.containsAll(threads(AllorderFragement.class)));
    }

    @Test
    public void cancelIsRefusedOnceACourierTookTheOrder() {
        push("客户", "0");
        // The order is handed to courier 101 but not yet taken, so the loaded row still offers
        // cancelling.
        send("1001", "101");
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_all);
        ListView lv = main.findViewById(R.id.allorder_listview);
        waitRows(lv, 1);
        // The courier takes the order after the list loaded, so the screen still shows it as
        // cancellable and the server must refuse.
        call("/stub/courier/take?courier_id=101&order_id=1001");
        row(lv, 0).findViewById(R.id.allorder_weizhijiankong).performClick();
        yes();
        waitFor("refused", () -> lastToast().equals("配送员已接单，无法撤销"));
        // The order stays at the taken status 4 after the refusal.
        assertEquals("4", order("1001").getString("status"));
    }

    @Test
    public void allOrdersRowResendsShowsCourierDetailAndMap() {
        push("客户", "0");
        // Order 1001 goes to a team with no courier; 1002 is taken by courier 101, who then
        // reports a position.
        send("1001", "");
        push("取单", "0");
        send("1002", "101", "take");
        call("/stub/courier/position?courier_id=101&point=120.1450,30.2790");
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_all);
        ListView lv = main.findViewById(R.id.allorder_listview);
        waitRows(lv, 1);
        row(lv, 0).findViewById(R.id.allorder_tip).performClick();
        View pop = popup().getContentView();
        // The resend popup loads the order's team name; the short settle lets its couriers arrive
        // before the courier grid is opened.
        waitFor("the order's team", () -> text(pop.findViewById(R.id.chongfa_teamname)).contains("城西"));
        settle(200);
        pop.findViewById(R.id.chongfa_zhipai).performClick();
        pick("王芳");
        pop.findViewById(R.id.chongfa_liji).performClick();
        popup().getContentView().findViewById(R.id.pop_8).performClick();
        ((TextView) pop.findViewById(R.id.chongfa_xiaofei)).setText("3");
        pop.findViewById(R.id.chongfa_send).performClick();
        waitFor("resent", () -> lastToast().equals("发单成功"));
        settle(300);
        assertEquals("3", order("1001").getString("status"));
        assertEquals("103", order("1001").getString("courier_id"));
        assertEquals("1", order("1001").getString("pay_way"));
        // The stored fee is 11: 8 picked in the fee popup plus 3 typed as the extra, paid now
        // (pay_way 1), and courier 王芳 is 103.
        assertEquals("11", order("1001").getString("merchant_pay_fee"));
        click(main, R.id.allorder_qudanzhong);
        waitFor("the taken order", () -> rowCount(lv) == 1 && text(row(lv, 0)).contains("取单\n"));
        View taken = row(lv, 0);
        // The taken row's button opens the track screen, which must show the update time and the
        // courier's latest area from the reported position.
        Activity track = open(main, taken.findViewById(R.id.allorder_weizhijiankong), GuiJiActivity.class);
        waitFor("the courier's area", () -> screenText(track).contains("更新时间") && screenText(track).contains("最新位置：杭州市西湖区"));
        Activity detail = open(main, taken.findViewById(R.id.allorder_linear), AllorderDetailActivity.class);
        assertTrue(screenText(detail), screenText(detail).contains("取单家"));
        taken.findViewById(R.id.allorderitem_kehuzuobiao).performClick();
        Intent map = nextStarted(main);
        assertEquals(DaoHangActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the pushed customer_tag split into lo 120.15 and ln 30.28.
        assertEquals(120.15, map.getDoubleExtra("lo", 0), 1e-9);
        assertEquals(30.28, map.getDoubleExtra("ln", 0), 1e-9);
    }

    @Test
    public void mineShowsProfileAgencyBoxesStatisticsPriceRuleInfoDocumentsAndTeams() {
        // Pay status 1 makes this an agency order, so once delivered the mine tab counts one
        // agency order.
        push("代收", "1");
        send("1001", "101", "take", "pickup", "deliver");
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_mine);
        waitFor("the agency count", () -> text(main.findViewById(R.id.mineinfo_number)).equals("1\n"));
        assertTrue(screenText(main).contains("西湖小厨\n13800000001"));
        CheckBox taking = main.findViewById(R.id.mineinfo_getorder_state);
        assertTrue(taking.isChecked());
        taking.setChecked(false);
        // Unchecking order taking must set the merchant's state to -1 on the server.
        waitFor("closed", () -> "-1".equals(server.store.find("merchants", "id", 1).getString("state")));
        CheckBox sound = main.findViewById(R.id.cb_notification_sound);
        sound.setChecked(!sound.isChecked());
        // The sound box writes its state straight to shared preferences under notification_sound.
        assertEquals(sound.isChecked(), SharedPreferenceUtil.getBoolean("notification_sound"));
        Activity stat = open(main, main.findViewById(R.id.mineinfo_two_right), OrderStataticsActivity.class);
        ViewPager pager = stat.findViewById(R.id.orderstatatics_pager);
        // 31 statistics pages; the next test shows the last, index 30, is today.
        assertEquals(31, pager.getAdapter().getCount());
        waitFor("today's orders", () -> text(pager).contains("1单"));
        Activity rule = open(main, main.findViewById(R.id.mineinfo_jijia_right), JiJiaActivity.class);
        waitFor("the rule", () -> screenText(rule).contains("每公里加2元"));
        open(main, main.findViewById(R.id.mineinfo_one_right), ShangHuInfoActivity.class);
        open(main, main.findViewById(R.id.mineinfo_duijie_right), WenDangActivity.class);
        Activity teams = open(main, main.findViewById(R.id.ll_cooperation_merchant), CooperationTuanduiActivity.class);
        waitFor("the teams", () -> screenText(teams).contains("杭州滨江配送队"));
    }

    @Test
    public void statisticsPagesKeepTheirDayWhenSwipedAwayWhileLoadingAndTheirFetchesEnd() {
        // Threads tied to the pager adapter are recorded before the screen starts, for the check
        // at the end.
        Set<Thread> before = threads(com.evsatro.myview.MyViewPagerAdapter.class);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // A copy-on-write list, because the server thread appends while the test thread reads.
        java.util.List<String> days = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Today's figures come slowly: the user swipes to yesterday before they arrive.
        server.open("/api/merchant/getOrderStatByDay", req -> {
            days.add(req.str("day"));
            // Only today's request waits 800 ms, so the swipe to yesterday happens while today is
            // still loading.
            Thread.sleep(today.equals(req.str("day")) ? 800 : 0);
            return stubserver.StubServer.ok(JSON.parseObject("{order_count:1,order_total:'0',online_total:'0',agent_total:'0',"
                    + "all_fee_total:'0',dc_fund_fee:'0',dc_after_fee:'0'}"));
        });
        Activity stat = start(OrderStataticsActivity.class);
        ViewPager pager = stat.findViewById(R.id.orderstatatics_pager);
        waitFor("today's request", () -> days.size() == 1);
        pager.setCurrentItem(29);
        View todayPage = (View) pager.getAdapter().instantiateItem(pager, 30);
        View yesterdayPage = (View) pager.getAdapter().instantiateItem(pager, 29);
        waitFor("both days", () -> text(todayPage).contains("1单") && text(yesterdayPage).contains("1单"));
        assertEquals("今日", text(todayPage.findViewById(R.id.mine_ordertime)).trim());
        // The yesterday page shows its requested day without the year, since substring(5) drops
        // the leading yyyy- of the request's day.
        assertEquals(days.get(1).substring(5), text(yesterdayPage.findViewById(R.id.mine_ordertime)).trim());
        // Back on today: it has loaded, so it is not asked for again.
        pager.setCurrentItem(30);
        settle(500);
        // After returning to today, today must have been asked for exactly once, so a loaded page
        // is not fetched again.
        assertEquals(1, java.util.Collections.frequency(days, today));
        waitFor("the fetches to end", () -> before.containsAll(threads(com.evsatro.myview.MyViewPagerAdapter.class)));
    }

    @Test
    public void mineRefreshEndsAndOrderTakingIsPutBackWhenRequestsFail() {
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_mine);
        CheckBox taking = main.findViewById(R.id.mineinfo_getorder_state);
        waitFor("the merchant", () -> text(main.findViewById(R.id.mineinfo_name)).equals("西湖小厨\n"));
        settle(300);
        assertTrue(taking.isChecked());
        MineFragement mine = null;
        // The last MineFragement among the fragments is kept; its onRefresh is called directly
        // below.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            mine = f instanceof MineFragement ? (MineFragement) f : mine;
        }
        SwipeRefreshLayout swipe = main.findViewById(R.id.mine_swipe);
        server.open("/merchant/merchant/getInfo", req -> StubServer.fail("服务繁忙"));
        swipe.setRefreshing(true);
        mine.onRefresh();
        waitFor("the refused refresh to end", () -> !swipe.isRefreshing());
        // Order-taking changes the server refuses are put back on the box.
        String[] refused = {"-1"};
        // An array holds the refused state so the test can change it after the lambda captured it;
        // any other state is accepted.
        server.open("/Api/Merchant/updateMerchant", req -> req.str("state").equals(refused[0]) ? StubServer.fail("暂不能修改") : StubServer.ok(""));
        taking.setChecked(false);
        // Unchecking sends -1, which is refused, so the box must go back to checked and show the
        // server's message.
        waitFor("taking orders again", taking::isChecked);
        assertEquals("暂不能修改", lastToast());
        // Now -1 goes through and 0 is refused, so unchecking sticks while re-checking, which
        // sends 0, is put back.
        refused[0] = "0";
        taking.setChecked(false);
        settle(300);
        assertFalse(taking.isChecked());
        taking.setChecked(true);
        waitFor("not taking orders again", () -> !taking.isChecked());
        // Without the server: the change is put back and a refresh ends.
        server.stop();
        // With the server stopped, checking fails to reach it and the box must return to
        // unchecked.
        taking.setChecked(true);
        waitFor("not taking orders again", () -> !taking.isChecked());
        swipe.setRefreshing(true);
        mine.onRefresh();
        waitFor("the failed refresh to end", () -> !swipe.isRefreshing());
    }

    @Test
    public void reserveFundRecordsAreFilteredByTypeAndDates() {
        JSONArray logs = new JSONArray();
        // Each entry is type, amount, date, so the records hold two recharges (type 1) and two
        // other movements.
        for (String l : new String[]{"1,500,2025-03-05", "4,-6,2025-03-08", "3,6,2025-03-09", "1,100,2025-04-02"}) {
            String[] f = l.split(",");
            logs.add(JSON.parseObject("{}").fluentPut("type", f[0]).fluentPut("money", f[1]).fluentPut("backups", "记录" + f[2]).fluentPut("create_time", f[2] + " 10:00:00"));
        }
        server.store.fundLogs.put("1:1", logs);
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_mine);
        Activity funds = open(main, main.findViewById(R.id.mineinfo_three_right), ReserveActivity.class);
        ListView teams = funds.findViewById(R.id.reserve_temelist);
        waitRows(teams, 2);
        // The team row shows 600.
        assertTrue(text(row(teams, 0)).contains("600"));
        Activity team = open(funds, row(teams, 0).findViewById(R.id.reserveadapter_relative), groupReserveActivity.class);
        ListView records = team.findViewById(R.id.groupreserve_listview);
        waitRows(records, 4);
        click(team, R.id.groupreserve_total_check);
        // The recharge filter keeps the two type-1 records, the later one first.
        waitFor("recharges", () -> rowCount(records) == 2 && text(row(records, 0)).contains("2025-04-02"));
        click(team, R.id.groupreserve_starttime);
        pickDate(2025, 3, 1);
        click(team, R.id.groupreserve_endtime);
        // The start and end dates bound the list to a range holding one recharge.
        pickDate(2025, 3, 9);
        waitFor("March's recharge", () -> rowCount(records) == 1 && text(row(records, 0)).contains("2025-03-05"));
        open(funds, funds.findViewById(R.id.reserve_detail), ReserveDetailActivity.class);
    }

    @Test
    public void reserveListsLoadAFailedPageAgainAndStopLoadingWithTheirScreen() {
        server.open("/api/merchant/getFundTeams", req -> {
            JSONArray list = new JSONArray();
            // The server gives 15 teams a page but caps the total at 16: page 1 is 0..14 and page
            // 2 only 15, so a full first page is followed by one extra row.
            for (int i = (req.num("page", 1) - 1) * 15; i < Math.min(16, req.num("page", 1) * 15); i++) {
                list.add(JSON.parseObject("{team_id:'1',balance:'0'}").fluentPut("team_name", "队" + i));
            }
            return stubserver.StubServer.ok(new JSONObject().fluentPut("list", list));
        });
        JSONArray logs = new JSONArray();
        // 16 fund records, one more than a page, so the team's record list also has a second page
        // of one.
        for (int i = 0; i < 16; i++) {
            logs.add(JSON.parseObject("{type:'1',money:'1',backups:'',create_time:'2025-03-05 10:00:00'}"));
        }
        server.store.fundLogs.put("1:1", logs);
        Activity funds = start(ReserveActivity.class);
        ListView teams = funds.findViewById(R.id.reserve_temelist);
        waitRows(teams, 15);
        loadMoreAfterFailures(funds, teams, 15);
        Activity team = open(funds, row(teams, 0).findViewById(R.id.reserveadapter_relative), groupReserveActivity.class);
        ListView records = team.findViewById(R.id.groupreserve_listview);
        waitRows(records, 15);
        loadMoreAfterFailures(team, records, 15);
        // Left at once: the first loads, still waiting, do not run on the closed screen.
        row(teams, 0).findViewById(R.id.reserveadapter_relative).performClick();
        // Counts dialogs before a team screen is built from the started intent and torn down at
        // once; no new dialog may appear once it is destroyed.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(groupReserveActivity.class, nextStarted(funds)).setup().pause().stop().destroy();
        settle(600);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** The next page fails once with no network and once on an unreachable server; a tap after that loads it. */
    private void loadMoreAfterFailures(Activity a, ListView lv, int rows) {
        // Two failed load-mores first; then a plain tap must fetch the next page, which in these
        // tests holds one row.
        whileFailing(a, () -> moreFails(lv));
        more(lv);
        waitRows(lv, rows + 1);
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 3 is passed as 2.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the date listener posted, so the filtered reload can
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settlementAndCashHeldWithDetailAndTakeBack() {
        push("代收", "1");
        // An agency order delivered by courier 101 gives one settlement row and one cash-held row.
        send("1001", "101", "take", "pickup", "deliver");
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_mine);
        Activity pay = open(main, main.findViewById(R.id.mineinfo_four_right), XinZhiJieSuanActivity.class);
        ListView receipts = pay.findViewById(R.id.xinzi_listview);
        waitRows(receipts, 1);
        assertTrue(text(row(receipts, 0)), text(row(receipts, 0)).contains("杭州城西配送队"));
        Activity cash = open(main, main.findViewById(R.id.mineinfo_five_right), LineMoneyActivity.class);
        ListView held = cash.findViewById(R.id.linemoney_listview);
        waitRows(held, 1);
        assertTrue(text(row(held, 0)).contains("张伟"));
        Activity detail = open(cash, row(held, 0).findViewById(R.id.daishou_right), LineMoneyDetailActivity.class);
        waitRows(detail.findViewById(R.id.linemoney_listview), 1);
        // The take-back is confirmed, recorded under order 1001 on the server, and the row goes.
        row(held, 0).findViewById(R.id.daishou_shouhui).performClick();
        yes();
        waitFor("taken back", () -> lastToast().equals("收回成功"));
        assertTrue(server.store.agencyBack.contains("1001"));
        waitRows(held, 0);
    }

    @Test
    public void settlementLoadsAFailedPageAgainAndStartsOverOnReturn() {
        server.open("/Api/Team/getReceiptLog", req -> {
            JSONArray list = new JSONArray();
            // 10 receipts a page, capped at 11 in total: page 1 has 0..9, page 2 only 10, and page
            // 3 is empty.
            for (int i = (req.num("page", 1) - 1) * 10; i < Math.min(11, req.num("page", 1) * 10); i++) {
                list.add(JSON.parseObject("{start_time:'2025-03-05 00:00:00',end_time:'2025-03-05 23:59:59',over_total:'1',repeal_total:'0',money:'0',over_fee:'0'}")
                        .fluentPut("team_name", "队" + i));
            }
            return stubserver.StubServer.ok(new JSONObject().fluentPut("list", list));
        });
        org.robolectric.android.controller.ActivityController<XinZhiJieSuanActivity> pay = Robolectric.buildActivity(XinZhiJieSuanActivity.class).setup();
        ListView receipts = pay.get().findViewById(R.id.xinzi_listview);
        waitRows(receipts, 10);
        // Toasts are cleared so the 网络异常 check sees only those from the failed loads.
        org.robolectric.shadows.ShadowToast.reset();
        loadMoreAfterFailures(pay.get(), receipts, 10);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("网络异常"));
        // Away and back: the list starts again at page 1, and page 2 follows.
        pay.pause().resume();
        waitRows(receipts, 10);
        more(receipts);
        waitRows(receipts, 11);
    }

    @Test
    public void cashHeldTakesBackTwoRowsAtOnceAndShowsADetailWithoutList() {
        push("代收一", "1");
        send("1001", "101", "take", "pickup", "deliver");
        push("代收二", "1");
        send("1002", "102", "take", "pickup", "deliver");
        Activity cash = start(LineMoneyActivity.class);
        ListView held = cash.findViewById(R.id.linemoney_listview);
        waitRows(held, 2);
        View first = row(held, 0);
        View second = row(held, 1);
        // The second row's take-back is confirmed after the first one's reply removed its row.
        first.findViewById(R.id.daishou_shouhui).performClick();
        // The first take-back is confirmed and the second row's dialog opens before the first
        // reply arrives.
        yes();
        second.findViewById(R.id.daishou_shouhui).performClick();
        waitRows(held, 1);
        // The second confirm comes after its list shrank to one row, so the second view must still
        // take back its own order, 1002.
        yes();
        waitRows(held, 0);
        assertTrue(server.store.agencyBack.contains("1001") && server.store.agencyBack.contains("1002"));
        java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        // A courier's detail whose data holds no list shows no rows.
        server.open("/api/merchant/getAgencyOrders", req -> {
            // Set on the server's thread, hence an AtomicBoolean; the reply's data has no list.
            asked.set(true);
            return stubserver.StubServer.ok(new JSONObject());
        });
        // The detail is started with courier id 101 in the curierid extra; with no list in the
        // reply it must show zero rows.
        Activity detail = start(LineMoneyDetailActivity.class, new Intent().putExtra("curierid", "101"));
        waitFor("the detail", asked::get);
        settle(300);
        assertEquals(0, rowCount(detail.findViewById(R.id.linemoney_listview)));
    }

    @Test
    public void settingsOpenTheirScreensTakeFeedbackAndLogOut() {
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_mine);
        Activity set = open(main, main.findViewById(R.id.mineinfo_six_right), SetUpActivity.class);
        open(set, set.findViewById(R.id.setup_one_right), ChangePasswordActivity.class);
        open(set, set.findViewById(R.id.setup_two_right), XiugaishoujiActivity.class);
        open(set, set.findViewById(R.id.setup_five_right), HelpInfoActivity.class);
        open(set, set.findViewById(R.id.setup_six_right), PhoneSetUpActivity.class);
        Activity feedback = open(set, set.findViewById(R.id.setup_four_right), FeedbackActivity.class);
        click(feedback, R.id.feedback_send);
        // An empty message is refused on the device with a toast, before anything reaches the
        // server.
        assertEquals("请填写反馈内容", lastToast());
        type(feedback, R.id.feedback_content, "希望增加夜间配送");
        click(feedback, R.id.feedback_send);
        waitFor("sent", () -> server.store.feedbacks.size() == 1);
        assertEquals("希望增加夜间配送", server.store.feedbacks.getJSONObject(0).getString("content"));
        click(set, R.id.setup_tuichu);
        yes();
        assertEquals(com.sellevik.activities.LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        // Confirming logout starts the login screen and finishes the main screen behind the
        // settings.
        assertTrue(main.isFinishing());
    }

    @Test
    public void userTabChoosesTeamAndCourierOpensNearbyTeamsAndSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding the printing service hands back a binder from a Robolectric-built service, so
        // the screen's binding succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
                Robolectric.setupService(GpPrintService.class).onBind(null));
        MainOldActivity main = main();
        waitFor("the teams", () -> screenText(main).contains("杭州城西配送队（3名配送员，2个配送群）"));
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.user_teams)).getChildAt(0)).getChildAt(0);
        // Clicking grid position 1 switches the header to the second team with its own courier and
        // group counts.
        grid.performItemClick(null, 1, 1);
        assertTrue(screenText(main).contains("杭州滨江配送队（2名配送员，1个配送群）"));
        click(main, R.id.user_zhipai);
        pick("陈静");
        // Picking 陈静 sets the static courier id to 202 and shows the name on the tab.
        assertEquals("202", UserFragement.tempPeiSongYuanId);
        assertTrue(screenText(main).contains("配送员：陈静"));
        // Nearby teams: the guide once, then connect to a team no longer cooperating.
        server.store.find("merchants", "id", 1).getJSONArray("team_ids").remove("2");
        // With team 2 dropped from the merchant's team_ids, the nearby list shows team 1 as
        // cooperating and offers team 2 a connect button.
        Activity near = open(main, main.findViewById(R.id.user_erweima), NeErweimaActivity.class);
        assertFalse(UserFragement.isNewUser);
        ListView teams = near.findViewById(R.id.newerweima_listview);
        waitRows(teams, 2);
        assertEquals("合作中", text(row(teams, 0).findViewById(R.id.nearitem_lianxi)).trim());
        Button connect = row(teams, 1).findViewById(R.id.nearitem_lianxi);
        connect.performClick();
        waitFor("asked", () -> lastToast().equals("消息发送成功"));
        // The connect request is stored with team 2's id.
        assertEquals("2", server.store.connects.getJSONObject(0).getString("team_id"));
        // Print and field settings: the printer stand-in opens, the saved choice shows on the tab.
        Activity peizhi = open(main, main.findViewById(R.id.user_peizhi), PeiZhiActivity.class);
        click(peizhi, R.id.danhao);
        click(peizhi, R.id.tongbu);
        assertEquals(PrinterConnectDialog.class.getName(), nextStarted(peizhi).getComponent().getClassName());
        click(peizhi, R.id.baocun);
        assertTrue(peizhi.isFinishing());
        // The settings screen's result comes back to the main screen under request code 1002, and
        // the tab reloads the saved fields.
        shadowOf(main).receiveResult(peizhi.getIntent(), 1002, new Intent());
        waitFor("the new settings", () -> screenText(main).contains("订单单号"));
        assertTrue(screenText(main).contains("同步打印：是"));
        // In again as a merchant with no team: the previous merchant's couriers are no longer offered.
        login("13800000002", PASSWORD);
        // After logging in as a merchant with no team, the courier grid is empty and the static
        // courier id is cleared.
        MainOldActivity other = main();
        waitFor("no team", () -> screenText(other).contains("暂无合作团队"));
        click(other, R.id.user_zhipai);
        assertEquals(0, ((AdapterView<?>) ((ViewGroup) popup().getContentView()).getChildAt(1)).getCount());
        assertEquals("", UserFragement.tempPeiSongYuanId);
    }

    @Test
    public void nearbyTeamsPageAfterAnOfflineTryAndEndTheirThreads() throws Exception {
        // Threads tied to the nearby screen are recorded before it starts, for the final check.
        Set<Thread> before = threads(NeErweimaActivity.class);
        JSONArray all = server.store.seed.getJSONArray("teams");
        for (int i = 0; i < 10; i++) {
            // Ten copies of the second seeded team get ids 30 to 39, giving 12 teams in all: a
            // first page of 10 and a second of 2.
            all.add(new JSONObject(true).fluentPutAll(all.getJSONObject(1)).fluentPut("team_id", "3" + i).fluentPut("team_name", "配送队" + i));
        }
        Activity near = start(NeErweimaActivity.class);
        ListView teams = near.findViewById(R.id.newerweima_listview);
        waitRows(teams, 10);
        // A cooperating team's row view, drawn again for a team not cooperating, offers to connect.
        int on = -1;
        // Scans for one cooperating and one non-cooperating row, so a view bound for one can be
        // bound again for the other.
        int off = -1;
        for (int i = 0; i < 10; i++) {
            if (text(row(teams, i).findViewById(R.id.nearitem_lianxi)).trim().equals("合作中")) {
                on = i;
            } else {
                off = i;
            }
        }
        // Reusing the cooperating row's view for the other team must show the connect label again,
        // so the adapter resets it for each row.
        View again = rows(teams).getView(off, rows(teams).getView(on, null, teams), teams);
        assertEquals("申请合作", text(again.findViewById(R.id.nearitem_lianxi)).trim());
        again.findViewById(R.id.nearitem_lianxi).performClick();
        waitFor("asked", () -> lastToast().equals("消息发送成功"));
        // Offline, a tap on the footer ends; online again, the next tap loads page 2.
        ConnectivityManager cm = (ConnectivityManager) near.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no network the footer tap must end without loading; after the network returns, a
        // second tap loads page 2.
        shadowOf(cm).setActiveNetworkInfo(null);
        more(teams);
        settle(700);
        shadowOf(cm).setActiveNetworkInfo(online);
        more(teams);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The page's rows reach the list's adapter only on the main thread, where the list is told.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // The list's own count must equal its adapter's, so the adapter's data changed only where
        // the list was told, on the main thread.
        assertEquals(teams.getCount(), teams.getAdapter().getCount());
        waitRows(teams, 12);
        // The screen's loaders must all end: every thread tied to the screen eventually existed
        // before it started.
        waitFor("the screen's threads to end", () -> before.containsAll(threads(NeErweimaActivity.class)));
    }

    @Test
    public void oldSettingsCheckForUpdatesAndDownloadANewerOne() {
        MainOldActivity main = main();
        click(main, R.id.mainold_tab_mine);
        Activity set = open(main, main.findViewById(R.id.mineinfo_six_right), SetUpActivity.class);
        click(set, R.id.setup_three_right);
        // With the default version the check answers that the app is current.
        waitFor("the answer", () -> lastToast().equals("当前已是最新版本"));
        // A newer version makes the check offer an update; the finally block removes the property
        // so later tests see the default again.
        System.setProperty("runfast.server.version", "2.8.0");
        try {
            click(set, R.id.setup_three_right);
            waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("修复已知问题"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The progress dialog must close with progress at 100, and the downloaded file under
            // tfhelper must hold bytes.
            waitFor("the download", () -> !progress.isShowing());
            assertEquals(100, progress.getProgress());
            assertTrue(new File(Environment.getExternalStorageDirectory(), "tfhelper/app.apk").length() > 0);
        } finally {
            System.clearProperty("runfast.server.version");
        }
    }
}
