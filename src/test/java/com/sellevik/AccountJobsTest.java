/*
 * Drives the app's account screens end to end under Robolectric against the stub server that the
 * base class starts for each test: start and update, login and logout, registering, resetting and
 * changing the password and phone, and editing the merchant's details. Each test starts real
 * activities, fills views with type and select, clicks, then pumps the main looper with waitUntil
 * or waitFor until a reply from a network thread shows a toast, finishes a screen or starts
 * another one. Captcha and SMS codes are read from the server's store under its lock, because the
 * server's threads write them. open drains intents started earlier, so nextStarted and follow pick
 * up only the screen that the click opened. Tests that set the runfast.server.version property
 * clear it in a finally block so it does not carry into later tests.
 */
package com.sellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evsatro.fragment.MineFragement;
import com.evsatro.pic.ChoosePic;
import com.evsatro.runfast.R;
import com.evsatro.runfast.ShangHuInfoActivity;
import com.evsatro.runfast.XiugaishoujiActivity;
import com.evsatro.runfast.ZhuCheActivity;
import com.sellevik.activities.ChangePasswordActivity;
import com.sellevik.activities.FindPwdActivity;
import com.sellevik.activities.LoginActivity;
import com.sellevik.activities.MainActivity;
import com.sellevik.activities.SearchAddressActivity;
import com.sellevik.activities.SettingActivity;
import com.sellevik.activities.StartActivity;
import com.sellevik.app.RunFastApplication;
import com.sellevik.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.zip.ZipFile;

import cn.jpush.android.api.JPushInterface;

import stubserver.StubServer;

/** Issue 6: start, login, register, find password, change password and phone, personal info. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void startOpensLoginWhenLoggedOutAndMainOnceLoggedIn() {
        // startServer left the token empty, so with no session the start screen routes to the
        // login screen.
        Intent next = nextStarted(start(StartActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging in stores the session that the second start screen reads, so it now routes to
        // the main screen.
        login(TEL, PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted(start(StartActivity.class)).getComponent().getClassName());
    }

    @Test
    public void startOffersNewerVersionAndDownloadsItWithProgress() throws Exception {
        // With this property set, the start screen shows an update offer.
        System.setProperty("runfast.server.version", "9.1.0");
        try {
            // The download is written under the external storage directory and read back below, so
            // storage must report as mounted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            StartActivity start = start(StartActivity.class);
            // The offer appears only after a network reply, so the looper is pumped until the
            // dialog exists.
            waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("修复已知问题"));
            // The permission request is started before the offer is answered, so taking it here
            // leaves the login intent as the next one in the queue.
            assertTrue(nextStarted(start).getAction().endsWith("REQUEST_PERMISSIONS"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the posted work of the click makes the progress dialog exist before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The download is no signed package of this app, so the start goes on to the login screen.
            assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
            // Progress at 100 with the dialog dismissed shows that the download ran to its end.
            assertEquals(100, progress.getProgress());
            assertFalse(progress.isShowing());
            // The saved file is a zip whose version.txt holds the offered version, which ties the
            // file on disk to this offer.
            try (ZipFile apk = new ZipFile(new File(Environment.getExternalStorageDirectory(), "tfhelper/app.apk"))) {
                assertEquals("9.1.0", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(),
                        StandardCharsets.UTF_8));
            }
        } finally {
            System.clearProperty("runfast.server.version");
        }
    }

    @Test
    public void declinedUpdateStillOpensLoginWhenReLoginIsDue() {
        System.setProperty("runfast.server.version", "9.1.0");
        try {
            // These two preference values set up the state in which the start screen must still
            // reach login after the offer is declined.
            SharedPreferenceUtil.putBoolean("jizhulogin", false);
            SharedPreferenceUtil.putBoolean("is_new_login", true);
            // The first pass presses the negative button and the second cancels the dialog, and
            // both must lead to login.
            for (boolean cancel : new boolean[] {false, true}) {
                StartActivity start = start(StartActivity.class);
                // isShowing is needed because in the second pass the latest dialog is still the
                // dismissed one from the first pass, and a null check alone would pass at once.
                waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
                AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
                // As in the update test, the permission request is the first intent started, ahead
                // of the login intent.
                assertTrue(nextStarted(start).getAction().endsWith("REQUEST_PERMISSIONS"));
                if (cancel) {
                    offer.cancel();
                } else {
                    offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                }
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
            }
        } finally {
            System.clearProperty("runfast.server.version");
        }
    }

    @Test
    public void loginRefusesWrongPasswordThenOpensMainWithMerchantAndTags() {
        // A wrong password is tried first, so the later success also shows that the refusal left
        // no state behind.
        refused(TEL, "654321");
        Intent main = login(TEL, PASSWORD);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity shown = follow(main);
        // The tags are saved once the main screen has started, as a JSON array holding the
        // merchant topic and the team topics.
        assertEquals("[\"merchant_1\",\"team_1\",\"team_2\"]", SharedPreferenceUtil.getString("topics"));
        // Time for the merchant reply to fill the main screen before its text is read.
        settle(500);
        String text = screenText(shown);
        // startServer nulled mMerchant, so this name comes from the merchant loaded by this login.
        assertTrue(text, text.contains(RunFastApplication.mMerchant.getMerchant_name()));
        assertTrue(text, text.contains(TEL));
    }

    @Test
    public void oldLoginGivesTheButtonBackWhenTheReplyIsNotJson() {
        // The login endpoint answers with HTML, so the old login screen's JSON parse fails.
        server.open("/merchant/merchant/login", r -> "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8));
        com.evsatro.runfast.LoginActivity old = start(com.evsatro.runfast.LoginActivity.class);
        type(old, R.id.login_phone, TEL);
        type(old, R.id.login_mima, PASSWORD);
        click(old, R.id.login);
        // waitFor lets delayed messages run, which may be needed for the button label to be
        // restored.
        waitFor("the button back", () -> "登录".equals(text(old, R.id.login)) && "网络异常".equals(lastToast()));
        assertTrue(old.findViewById(R.id.login).isClickable());
    }

    @Test
    public void registerThroughZhuCheThenLogInWithNewAccount() {
        // Threads that already run ZhuCheActivity code are recorded, so the final check sees only
        // threads this test started.
        Set<Thread> before = threads(ZhuCheActivity.class);
        LoginActivity login = start(LoginActivity.class);
        Activity reg = open(login, R.id.btn_register, ZhuCheActivity.class);
        String tel = "13800000009";
        type(reg, R.id.zhuce_phone, tel);
        // captcha() waits until the server holds exactly one captcha, which is the one this screen
        // fetched.
        type(reg, R.id.zhuche_jiaoyan, captcha());
        click(reg, R.id.zhuche_faduanxin);
        // The SMS key is the phone plus a suffix: "/1" in both registration tests and "/2" for
        // password reset and phone change.
        type(reg, R.id.zhuche_duanxin, sms(tel + "/1"));
        type(reg, R.id.zhuche_mima, "abcdef");
        type(reg, R.id.zhuche_chongmima, "abcdef");
        click(reg, R.id.zhuche);
        // A successful registration finishes the screen, so waiting on isFinishing waits for the
        // server's acceptance.
        waitUntil("registered", reg::isFinishing);
        assertEquals(MainActivity.class.getName(), login(tel, "abcdef").getComponent().getClassName());
        // Passes only when every thread running ZhuCheActivity code was already there before, so
        // the captcha thread this screen started has ended.
        waitFor("the captcha thread to end", () -> before.containsAll(threads(ZhuCheActivity.class)));
    }

    @Test
    public void wrongCaptchaOrSmsCodeIsRefused() {
        Activity reg = start(ZhuCheActivity.class);
        String tel = "13800000009";
        type(reg, R.id.zhuce_phone, tel);
        type(reg, R.id.zhuche_jiaoyan, captcha());
        click(reg, R.id.zhuche_faduanxin);
        String code = sms(tel + "/1");
        // Picks a code that differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(reg, R.id.zhuche_duanxin, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.zhuche_mima, "abcdef");
        type(reg, R.id.zhuche_chongmima, "abcdef");
        click(reg, R.id.zhuche);
        waitUntil("code refused", () -> "短信验证码错误".equals(lastToast()));
        assertFalse(reg.isFinishing());
        // The refused registration left no merchant stored with this phone.
        assertNull(server.store.find("merchants", "tel", tel));
    }

    @Test
    public void findPasswordReplacesTheOldOne() {
        Set<Thread> before = threads(FindPwdActivity.class);
        LoginActivity login = start(LoginActivity.class);
        Activity find = open(login, R.id.btn_find_password, FindPwdActivity.class);
        type(find, R.id.find_phone, TEL);
        type(find, R.id.find_jiaoyan, captcha());
        click(find, R.id.find_sendmessage);
        type(find, R.id.find_duanxin, sms(TEL + "/2"));
        // The password holds &, =, + and %, which change meaning in a query string; logging in
        // with it afterwards shows that it was encoded and stored intact.
        type(find, R.id.find_mima, "a&b=c+d%1");
        type(find, R.id.find_chongfu, "a&b=c+d%1");
        click(find, R.id.find);
        waitUntil("reset", find::isFinishing);
        // The old password no longer works after the reset.
        refused(TEL, PASSWORD);
        assertEquals(MainActivity.class.getName(), login(TEL, "a&b=c+d%1").getComponent().getClassName());
        waitFor("the reset thread to end", () -> before.containsAll(threads(FindPwdActivity.class)));
    }

    @Test
    public void changePasswordRefusesWrongOldOneThenEndsSession() {
        login(TEL, PASSWORD);
        SettingActivity setting = start(SettingActivity.class);
        Activity change = open(setting, R.id.ll_change_password, ChangePasswordActivity.class);
        // The first attempt uses a wrong old password while the new fields already match.
        type(change, R.id.et_old_password, "000000");
        type(change, R.id.et_new_password, "abc123");
        type(change, R.id.et_new_password_repeat, "abc123");
        click(change, R.id.btn_confirm);
        waitUntil("old password refused", () -> "原密码错误".equals(lastToast()));
        // Only the old password is retyped; the new ones stay from the first attempt.
        type(change, R.id.et_old_password, PASSWORD);
        click(change, R.id.btn_confirm);
        // A successful change sends the merchant back to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        // The session token is emptied.
        assertEquals("", SharedPreferenceUtil.getString("token"));
        refused(TEL, PASSWORD);
        login(TEL, "abc123");
    }

    @Test
    public void changePhoneStartsFromMerchantsPhone() {
        login(TEL, PASSWORD);
        SettingActivity setting = start(SettingActivity.class);
        Activity change = open(setting, R.id.ll_change_tel, XiugaishoujiActivity.class);
        // The field for the current phone is filled from the logged-in merchant.
        assertEquals(TEL, text(change, R.id.xiugaishouji_yuan));
        type(change, R.id.xiugaishouji_jiaoyan, captcha());
        click(change, R.id.xiugaishouji_sendmessage);
        type(change, R.id.xiugaishouji_duanxin, sms(TEL + "/2"));
        type(change, R.id.xiugaishouji_mima, "13800000007");
        type(change, R.id.xiugaishouji_chongfu, "13800000007");
        click(change, R.id.xiugaishouji);
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        // The old number is refused and the new one logs in with the unchanged password.
        refused(TEL, PASSWORD);
        login("13800000007", PASSWORD);
    }

    @Test
    public void logoutClearsSessionAndStopsPush() {
        login(TEL, PASSWORD);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.btn_logout);
        // Confirms the logout dialog that the button opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(setting);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes sure no earlier screen stays under the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(JPushInterface.isPushStopped(setting));
        // A fresh start now routes to login, which shows that the session is gone.
        assertEquals(LoginActivity.class.getName(), nextStarted(start(StartActivity.class)).getComponent().getClassName());
    }

    @Test
    public void personalInfoEditedSavedAndShownOnReopening() throws Exception {
        // A live main screen is kept so that its drawer can be checked after saving.
        Activity main = follow(login(TEL, PASSWORD));
        Activity info = open(main, R.id.iv_avatar, ShangHuInfoActivity.class);
        Spinner district = info.findViewById(R.id.shanghu_qu);
        // The district spinner reaches the stored merchant's district only after the merchant and
        // area replies are both in.
        waitFor("the district", () -> "西湖区".equals(district.getSelectedItem()));
        settle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the screen selects the areas in stages
        type(info, R.id.shanghu_name, "西湖小厨二店");
        type(info, R.id.shanghuinfo_touchphone, "057188000009");
        // select only finds items already in a spinner's list, so the city is chosen first to load
        // its districts.
        select(info, R.id.shanghu_shi, "宁波市");
        select(info, R.id.shanghu_qu, "鄞州区");
        type(info, R.id.shanghuinfo_dizhi, "中山东路1号");

        Activity search = open(info, R.id.shanghuinfo_zuobiao, SearchAddressActivity.class);
        type(search, R.id.et_address, "杭州大厦");
        ListView places = search.findViewById(R.id.lv_address);
        // The list adapter fills only after the place search replies.
        waitUntil("places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        click(search, R.id.btn_confirm);
        // The chosen place's coordinates are written back into the info screen.
        assertEquals("120.16588,30.27452", text(info, R.id.shanghuinfo_zuobiao));

        // Upload threads running ChoosePic code are recorded before the photo is picked.
        Set<Thread> uploading = threads(ChoosePic.class);
        pickAndCropPhoto(info, info.findViewById(R.id.shanghu_image));
        // tupianUrl becomes non-empty once the upload reply arrives.
        waitFor("uploaded", () -> !ShangHuInfoActivity.tupianUrl.isEmpty());
        waitFor("the upload thread to end", () -> uploading.containsAll(threads(ChoosePic.class)));

        click(info, R.id.shanghuinfo_baocun);
        waitUntil("saved", info::isFinishing);
        // After saving, the drawer of the main screen still open shows the new name.
        waitUntil("the drawer showing the new name", () -> "西湖小厨二店".equals(text(main, R.id.tv_name)));
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        waitUntil("the drawer showing the photo", () -> avatar.getDrawable() instanceof GlideDrawable);
        JSONObject m = server.store.find("merchants", "tel", TEL);
        // The stored record holds city and area as codes rather than names, the coordinates in
        // tag, and the uploaded photo's path.
        assertEquals("西湖小厨二店|057188000009|330200|330212|中山东路1号|120.16588,30.27452|/uploads/merchant/1.png",
                String.join("|", m.getString("merchant_name"), m.getString("contact_tel"), m.getString("city"),
                        m.getString("area"), m.getString("address"), m.getString("tag"), m.getString("photo")));

        // A fresh screen shows what was loaded back from the server, including the province that
        // was never picked directly.
        Activity again = start(ShangHuInfoActivity.class);
        Spinner saved = again.findViewById(R.id.shanghu_qu);
        waitFor("the saved district", () -> "鄞州区".equals(saved.getSelectedItem()));
        String shown = screenText(again);
        for (String s : new String[] {"西湖小厨二店", "057188000009", "浙江省", "宁波市", "鄞州区", "中山东路1号", "120.16588,30.27452"}) {
            assertTrue(shown, shown.contains(s));
        }
    }

    @Test
    public void personalInfoSendsACityWithoutDistrictsAndKeepsThePhotoWhenSavingFails() throws Exception {
        // The area endpoint serves one province whose single city has no districts.
        server.open("/Api/Area/getAreaInfo", r -> StubServer.ok(JSONObject.parseObject("{\"province\":{\"440000\":\"广东省\"},"
                + "\"city\":{\"440000\":[{\"area_name\":\"东莞市\",\"area_id\":\"441900\"}]}}")));
        login(TEL, PASSWORD);
        Activity info = start(ShangHuInfoActivity.class);
        Spinner province = info.findViewById(R.id.shanghu_sheng);
        // A count of 2 means the served province list has reached the spinner.
        waitFor("the merchant and areas", () -> "西湖小厨".equals(text(info, R.id.shanghu_name)) && province.getCount() == 2);
        settle(1000); // the merchant is fetched again once the areas are in, and the areas are selected in stages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        select(info, R.id.shanghu_sheng, "广东省");
        select(info, R.id.shanghu_shi, "东莞市");
        pickAndCropPhoto(info, info.findViewById(R.id.shanghu_image));
        waitFor("uploaded", () -> !ShangHuInfoActivity.tupianUrl.isEmpty());
        // A one-element array lets the handler lambda hand the sent area to the test.
        String[] area = new String[1];
        // Records the city and area sent and answers with a failure.
        server.open("/Api/Merchant/updateMerchant", r -> {
            area[0] = r.str("city") + "/" + r.str("area");
            return StubServer.fail("系统维护中");
        });
        click(info, R.id.shanghuinfo_baocun);
        waitFor("refused", () -> "系统维护中".equals(lastToast()));
        // A city without districts is sent with area "0".
        assertEquals("441900/0", area[0]);
        // The uploaded photo URL survives a refused save.
        assertFalse(ShangHuInfoActivity.tupianUrl.isEmpty());
        // With the server stopped, the next save fails on the network rather than with a server
        // reply.
        server.stop();
        click(info, R.id.shanghuinfo_baocun);
        waitFor("the failure shown", () -> "网络异常".equals(lastToast()));
        assertFalse(ShangHuInfoActivity.tupianUrl.isEmpty());
        assertFalse(info.isFinishing());
    }

    @Test
    public void oldScreensOpenTheNewLogin() {
        // The old register screen's login link opens the new login screen.
        ZhuCheActivity reg = start(ZhuCheActivity.class);
        click(reg, R.id.zhuche_login);
        assertEquals(LoginActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
    }

    @Test
    public void unknownTokenIsRefusedAndOldMineScreenGoesBackToLogin() {
        // The server does not know this token, so its replies refuse the session.
        RunFastApplication.token = "no-such-token";
        // A plain FragmentActivity hosts the old fragment, so no app screen runs its own startup.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragement()).commitNow();
        waitFor("back to login", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        assertEquals("请重新登录", lastToast());
        // The host finishes only after a delay, so time is let pass before the check.
        settle(600);
        assertTrue(host.isFinishing());
    }

    /** Logging in is refused with the server's message and no screen opens. */
    private static void refused(String tel, String password) {
        // Each refusal starts a new login screen, so the queue of started intents checked below
        // belongs to this attempt.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, tel);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitUntil("login refused", () -> "账号或密码错误".equals(lastToast()));
        // getNextStartedActivity takes the intent off the queue; null means the refused login
        // opened nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The code of the one captcha the screen has fetched, once the screen holds it. */
    private String captcha() {
        // Exactly one captcha is required, so the iterator below returns this screen's captcha and
        // not one from another fetch.
        waitFor("a captcha", () -> {
            // The server's threads add captchas, so the store is read under its own lock.
            synchronized (server.store) {
                return server.store.captchas.size() == 1;
            }
        });
        // Time for the screen to finish handling the captcha reply before its code is typed.
        settle(200);
        synchronized (server.store) {
            return server.store.captchas.values().iterator().next();
        }
    }

    /**
     * Waits until the server has stored a code under the key, the phone plus a suffix, then
     * returns it under the store's lock.
     */
    private String sms(String key) {
        waitUntil("an SMS code", () -> {
            synchronized (server.store) {
                return server.store.smsCodes.containsKey(key);
            }
        });
        synchronized (server.store) {
            return server.store.smsCodes.get(key);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Selects without animation, then waits until the spinner reports the item; an item missing
     * from the list ends in a timeout.
     */
    private static void select(Activity a, int id, String item) {
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop does not stop at the first match, so if the item occurs twice the last one
            // is selected.
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, false);
            }
        }
        waitFor(item, () -> item.equals(spinner.getSelectedItem()));
    }
}
