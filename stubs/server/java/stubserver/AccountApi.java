/*
 * Part of the stub backend (stubs/server): account endpoints. Captcha, SMS code (printed to the console in place of
 * the SMS gateway), register, login, merchant info, passwords, phone change, areas, push topics, image upload and the
 * app update check with its download.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The captcha code is printed to the console along with the SMS code, so both can be read off the
 * server's output. The package served for download is only a zip holding version.txt, not an
 * installable app.
 */
final class AccountApi {
    private static final Random RND = new Random();

    private AccountApi() {
    }

    static void register(StubServer s) {
        System.setProperty("java.awt.headless", "true");
        Store st = s.store;
        Map<String, String> captchas = st.captchas; // vid -> image code
        Map<String, String> smsCodes = st.smsCodes; // tel + "/" + mess_type -> SMS code
        int[] uploads = {0};
        s.open("/Api/Verify/getImageVerify", r -> captcha(captchas));
        s.open("/Api/Verify/sendMessage", r -> sendMessage(st, r, captchas, smsCodes));
        s.open("/merchant/merchant/register", r -> register(st, r, smsCodes));
        s.open("/merchant/merchant/login", r -> login(st, r));
        s.authed("/merchant/merchant/getInfo", r -> StubServer.ok(merchantView(st, r.merchant)));
        s.authed("/Api/Merchant/updateMerchant", r -> updateMerchant(st, r));
        s.authed("/merchant/merchant/modifyPassword", AccountApi::modifyPassword);
        s.open("/Api/Auth/forgetPassword", r -> forgetPassword(st, r, smsCodes));
        s.authed("/Api/Auth/updateAccount", r -> updateAccount(st, r, smsCodes));
        s.open("/Api/Area/getAreaInfo", r -> areaInfo(st));
        s.authed("/Api/Subscribe/getMerchantTopic", r -> StubServer.ok(topics(r.merchant)));
        s.open("/uploadForKindeditor.php", r -> upload(s, r, uploads));
        s.open("/api/app/checkUpdate", r -> checkUpdate(st, r));
        s.open("/download/app.apk", r -> apk(newestVersion(st)));
    }

    /** The merchant as the app reads it: the stored fields without password, with area names and team. */
    static JSONObject merchantView(Store st, JSONObject m) {
        JSONObject v = new JSONObject(true);
        v.putAll(m);
        v.remove("password");
        v.remove("team_ids");
        v.remove("meituan");
        v.put("merchant_id", m.getString("id"));
        v.put("province_name", st.areaName(m.getString("province")));
        v.put("city_name", st.areaName(m.getString("city")));
        v.put("area_name", st.areaName(m.getString("area")));
        JSONObject team = currentTeam(st, m);
        JSONObject t = new JSONObject(true);
        t.put("team_id", team == null ? "0" : team.getString("team_id"));
        t.put("team_name", team == null ? "" : team.getString("team_name"));
        v.put("team", t);
        v.put("open_focus", team == null ? "0" : team.getString("open_focus"));
        v.put("delivery_area", team == null ? new JSONArray() : team.getJSONArray("delivery_area"));
        return v;
    }

    /** The merchant's current team: the first it works with, or null. */
    static JSONObject currentTeam(Store st, JSONObject m) {
        JSONArray ids = m.getJSONArray("team_ids");
        return ids.isEmpty() ? null : st.find("teams", "team_id", ids.get(0));
    }

    private static JSONArray topics(JSONObject m) {
        JSONArray topics = new JSONArray();
        topics.add("merchant_" + m.getString("id"));
        for (Object id : m.getJSONArray("team_ids")) {
            topics.add("team_" + id);
        }
        return topics;
    }

    private static String random(String chars, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(chars.charAt(RND.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static JSONObject captcha(Map<String, String> captchas) throws Exception {
        String code = random("ABCDEFGHJKMNPQRSTUVWXY3456789", 4);
        String vid = UUID.randomUUID().toString();
        captchas.put(vid, code);
        System.out.println("Captcha " + vid + ": " + code);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(200), RND.nextInt(200), RND.nextInt(200)));
            g.drawLine(RND.nextInt(100), RND.nextInt(40), RND.nextInt(100), RND.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), RND.nextInt(120)));
            g.drawString(code.substring(i, i + 1), 8 + i * 23, 28 + RND.nextInt(7) - 3);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        JSONObject d = new JSONObject(true);
        d.put("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        d.put("vid", vid);
        return StubServer.ok(d);
    }

    /** mess_type 1 is for a new account, any other for an existing one. */
    private static JSONObject sendMessage(Store st, Req r, Map<String, String> captchas, Map<String, String> smsCodes) {
        String tel = r.str("tel").trim();
        String code = captchas.get(r.str("vid"));
        if (code == null || !code.equalsIgnoreCase(r.str("image_code").trim())) {
            return StubServer.fail("图形验证码错误");
        }
        boolean known = st.find("merchants", "tel", tel) != null;
        if ("1".equals(r.str("mess_type")) == known) {
            return StubServer.fail(known ? "该手机号已注册" : "该手机号未注册");
        }
        captchas.remove(r.str("vid"));
        String sms = random("0123456789", 6);
        smsCodes.put(tel + "/" + r.str("mess_type"), sms);
        System.out.println("SMS to " + tel + ": " + sms);
        return StubServer.ok("");
    }

    /** True when code is the SMS code last sent to tel for messType; a matching code is used up. */
    private static boolean useSms(Map<String, String> smsCodes, String tel, String messType, String code) {
        return !code.isEmpty() && smsCodes.remove(tel + "/" + messType, code);
    }

    private static JSONObject register(Store st, Req r, Map<String, String> smsCodes) {
        String tel = r.str("tel").trim();
        if (st.find("merchants", "tel", tel) != null) {
            return StubServer.fail("该手机号已注册");
        }
        if (!useSms(smsCodes, tel, "1", r.str("code").trim())) {
            return StubServer.fail("短信验证码错误");
        }
        JSONObject m = new JSONObject(true);
        m.put("id", st.nextId("merchants", "id"));
        m.put("tel", tel);
        m.put("password", r.str("password"));
        for (String k : new String[] {"merchant_name", "contact_tel", "photo", "address", "tag", "province", "city", "area"}) {
            m.put(k, "");
        }
        m.put("sex", "0");
        m.put("state", "0");
        m.put("bind_wx", "0");
        m.put("team_ids", new JSONArray());
        JSONObject spread = new JSONObject(true);
        spread.put("spread_id", "0");
        spread.put("spread_name", "");
        spread.put("spread_tel", "");
        m.put("spread", spread);
        m.put("meituan", null);
        st.seed.getJSONArray("merchants").add(m);
        return StubServer.ok("");
    }

    private static JSONObject login(Store st, Req r) {
        JSONObject m = st.find("merchants", "tel", r.str("tel"));
        if (m == null || !m.getString("password").equals(r.str("password"))) {
            return StubServer.fail("账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, m.getIntValue("id"));
        JSONObject d = new JSONObject(true);
        d.put("token", token);
        d.put("merchant", merchantView(st, m));
        d.put("topics", topics(m));
        return StubServer.ok(d);
    }

    /** Sets the fields sent; an empty photo or tel keeps the old one. */
    private static JSONObject updateMerchant(Store st, Req r) {
        JSONObject m = r.merchant;
        String tel = r.str("tel").trim();
        if (!tel.isEmpty() && !tel.equals(m.getString("tel")) && st.find("merchants", "tel", tel) != null) {
            return StubServer.fail("该手机号已被使用");
        }
        for (String k : new String[] {"merchant_name", "tel", "contact_tel", "province", "city", "area", "address", "tag",
                "photo", "state"}) {
            if (r.params.containsKey(k) && !(r.str(k).trim().isEmpty() && (k.equals("photo") || k.equals("tel")))) {
                m.put(k, r.str(k).trim());
            }
        }
        return StubServer.ok(merchantView(st, m));
    }

    private static JSONObject modifyPassword(Req r) {
        if (!r.merchant.getString("password").equals(r.str("old_password"))) {
            return StubServer.fail("原密码错误");
        }
        if (r.str("new_password").isEmpty()) {
            return StubServer.fail("新密码不能为空");
        }
        r.merchant.put("password", r.str("new_password"));
        return StubServer.ok("");
    }

    private static JSONObject forgetPassword(Store st, Req r, Map<String, String> smsCodes) {
        JSONObject m = st.find("merchants", "tel", r.str("tel").trim());
        if (m == null) {
            return StubServer.fail("该手机号未注册");
        }
        if (!useSms(smsCodes, m.getString("tel"), "2", r.str("code").trim())) {
            return StubServer.fail("短信验证码错误");
        }
        m.put("password", r.str("password"));
        return StubServer.ok("");
    }

    /** The SMS code was sent to the current phone (mess_type 2); new_tel becomes the login phone. */
    private static JSONObject updateAccount(Store st, Req r, Map<String, String> smsCodes) {
        String tel = r.str("tel").trim();
        String newTel = r.str("new_tel").trim();
        if (!tel.equals(r.merchant.getString("tel"))) {
            return StubServer.fail("原手机号不正确");
        }
        if (st.find("merchants", "tel", newTel) != null) {
            return StubServer.fail("该手机号已被使用");
        }
        if (!useSms(smsCodes, tel, "2", r.str("code").trim())) {
            return StubServer.fail("短信验证码错误");
        }
        r.merchant.put("tel", newTel);
        return StubServer.ok("");
    }

    /** {province: {id: name}, city: {province or city id: [{area_name, area_id}]}}. */
    private static JSONObject areaInfo(Store st) {
        JSONObject province = new JSONObject(true);
        JSONObject city = new JSONObject(true);
        for (Object o : st.seed.getJSONArray("areas")) {
            province.put(((JSONObject) o).getString("area_id"), ((JSONObject) o).getString("area_name"));
            children((JSONObject) o, city);
        }
        JSONObject d = new JSONObject(true);
        d.put("province", province);
        d.put("city", city);
        return StubServer.ok(d);
    }

    private static void children(JSONObject area, JSONObject into) {
        JSONArray kids = area.getJSONArray("children");
        if (kids == null) {
            return;
        }
        JSONArray list = new JSONArray();
        for (Object o : kids) {
            JSONObject item = new JSONObject(true);
            item.put("area_name", ((JSONObject) o).getString("area_name"));
            item.put("area_id", ((JSONObject) o).getString("area_id"));
            list.add(item);
            children((JSONObject) o, into);
        }
        into.put(area.getString("area_id"), list);
    }

    /** Body stream=data:image/png;base64,...; the image is kept in memory and served at the path answered (code 100). */
    private static JSONObject upload(StubServer s, Req r, int[] uploads) {
        String stream = r.str("stream");
        int i = stream.indexOf("base64,");
        if (i < 0) {
            return StubServer.fail("没有图片");
        }
        byte[] png = Base64.getMimeDecoder().decode(stream.substring(i + 7));
        String path = "/uploads/" + (r.str("scope").isEmpty() ? "image" : r.str("scope")) + "/" + (++uploads[0]) + ".png";
        s.open(path, q -> png);
        return StubServer.reply(100, "上传成功", path);
    }

    /** The newest version: the server setting runfast.server.version when given, else the seed's. */
    private static String newestVersion(Store st) {
        return System.getProperty("runfast.server.version", st.seed.getJSONObject("app").getString("version"));
    }

    private static JSONObject checkUpdate(Store st, Req r) {
        JSONObject d = new JSONObject(true);
        d.put("version", newestVersion(st));
        d.put("url", "http://" + r.headers.getOrDefault("host", "127.0.0.1") + "/download/app.apk");
        d.put("des", st.seed.getJSONObject("app").getString("des"));
        return StubServer.ok(d);
    }

    /** The published package: an archive naming its version. */
    private static byte[] apk(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
