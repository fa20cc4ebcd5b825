/*
 * Part of the stub backend (stubs/server): merchant endpoints of the drawer and settings screens. Meituan store
 * binding, cooperation teams, centre orders with their records and stations, the printer platform address.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class MerchantApi {
    private static final int PAGE_SIZE = 5;

    private MerchantApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.authed("/merchant/merchant/getMerchantMtToken", r -> r.merchant.getJSONObject("meituan") == null
                ? StubServer.fail("未绑定美团门店") : StubServer.ok(r.merchant.getJSONObject("meituan")));
        s.authed("/merchant/merchant/updateMerchantMtToken", MerchantApi::bindMeituan);
        s.authed("/merchant/merchant/cancelMerchantMtToken", MerchantApi::unbindMeituan);
        s.authed("/api/teamMerchant/getMerchantRelateTeams", r -> relateTeams(st, r));
        s.authed("/api/teamMerchant/cancelMerchantRelateTeam", MerchantApi::cancelRelateTeam);
        s.authed("/merchant/merchantFocus/getOrderList", r -> centerOrders(st, r));
        s.authed("/api/focusOrder/getOrderInfo", r -> centerOrderInfo(st, r));
        s.authed("/api/merchant/getYPrinterUrl", r -> StubServer.ok("merchant_id=" + r.merchant.getString("id") + "&tel="
                + r.merchant.getString("tel") + "&name=" + URLEncoder.encode(r.merchant.getString("merchant_name"), "UTF-8")));
    }

    /** Saves the Meituan store's token details (the fields getMerchantMtToken answers). */
    private static JSONObject bindMeituan(Req r) {
        if (r.str("token").trim().isEmpty() || r.str("shopName").trim().isEmpty()) {
            return StubServer.fail("请填写门店名称和token");
        }
        JSONObject mt = new JSONObject(true);
        for (String k : new String[] {"token", "wmPoiId", "acctId", "shopName", "expireTime", "platType"}) {
            mt.put(k, r.str(k).trim());
        }
        if (mt.getString("platType").isEmpty()) {
            mt.put("platType", "1");
        }
        r.merchant.put("meituan", mt);
        return StubServer.reply(200, "绑定成功", mt);
    }

    private static JSONObject unbindMeituan(Req r) {
        if (r.merchant.getJSONObject("meituan") == null) {
            return StubServer.fail("未绑定美团门店");
        }
        r.merchant.put("meituan", null);
        return StubServer.reply(200, "解除绑定成功", "");
    }

    private static JSONObject relateTeams(Store st, Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject t : OldUiApi.merchantTeams(st, r.merchant)) {
            JSONObject v = new JSONObject(true);
            v.put("team_id", t.getString("team_id"));
            v.put("team_name", t.getString("team_name"));
            v.put("team_tel", t.getString("tel"));
            v.put("address", t.getString("address"));
            v.put("courier_count", t.getJSONArray("couriers").size());
            out.add(v);
        }
        return StubServer.ok(out);
    }

    private static JSONObject cancelRelateTeam(Req r) {
        if (!r.merchant.getJSONArray("team_ids").remove(r.str("team_id"))) {
            return StubServer.fail("未与该团队合作");
        }
        return StubServer.reply(200, "解除合作成功", "");
    }

    /** type 1/2/3 = status, keyword in suquence, title or tel; pages of PAGE_SIZE from page 1. */
    private static JSONObject centerOrders(Store st, Req r) {
        String keyword = r.str("keyword").trim();
        List<JSONObject> found = new ArrayList<>();
        for (Object o : st.seed.getJSONArray("center_orders")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("merchant_id") == r.merchant.getIntValue("id") && c.getString("status").equals(r.str("type"))
                    && (c.getString("suquence") + "\n" + c.getString("title") + "\n" + c.getString("tel")).contains(keyword)) {
                found.add(centerOrderView(st, c));
            }
        }
        return StubServer.ok(OldUiApi.page(found, r.num("page", 1), PAGE_SIZE));
    }

    private static JSONObject centerOrderInfo(Store st, Req r) {
        JSONObject c = st.find("center_orders", "qr_id", r.str("qr_id"));
        if (c == null || c.getIntValue("merchant_id") != r.merchant.getIntValue("id")) {
            return StubServer.fail("配送单不存在");
        }
        JSONObject v = centerOrderView(st, c);
        v.put("merchant_name", r.merchant.getString("merchant_name"));
        v.put("record", c.getJSONArray("record"));
        return StubServer.ok(v);
    }

    /** A centre order with its courier's name and phone and its station. */
    private static JSONObject centerOrderView(Store st, JSONObject c) {
        JSONObject v = new JSONObject(true);
        v.putAll(c);
        v.remove("record");
        JSONObject courier = OrderApi.courierOf(st, c.getString("courier_id"));
        v.put("courier_name", courier == null ? "" : courier.getString("courier_name"));
        v.put("courier_tel", courier == null ? "" : courier.getString("courier_tel"));
        JSONObject site = st.find("stations", "site_id", c.getString("site_id"));
        for (String k : new String[] {"site_name", "site_address", "site_tag"}) {
            v.put(k, site == null ? "" : site.getString(k));
        }
        return v;
    }
}
