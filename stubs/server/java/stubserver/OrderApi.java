/*
 * Part of the stub backend (stubs/server): the merchant's orders (entry, price, lists, search, detail, log, cancel,
 * tip, hand-over to a delivery team, statistics, customer hints, pasted-text recognition, courier position) and an
 * open courier side (/stub/courier/...) with which a run moves an order through its statuses as a courier would.
 *
 * Each order in Store.orders (a JSONObject; texts unless said otherwise):
 *   order_id ("1001"...), merchant_id (int), order_type "1" typed / "2" from photos, status:
 *     "1" waits for the team's dispatcher (or, with team_id "0", for the merchant to hand it to a team),
 *     "2" offered to the team's couriers, "3" assigned to a courier, "4" taken by the courier,
 *     "5" picked up (delivering), "6" delivered, "7" cancelled;
 *   team_id ("0" = not handed to a team), courier_id ("" until one has it) and courier {courier_id, courier_name,
 *   courier_tel}; get_name, get_tel, get_address, get_tag ("lng,lat") of the pickup party; customer_name,
 *   customer_tel, customer_address, customer_tag of the delivery party; distance (km), merchant_pay_fee (delivery
 *   fee with tips), tip, pay_type "1" from stored value / "2" settled afterwards, order_price (goods), pay_status
 *   "0" paid / "1" cash on delivery, need_calc_status "0"; order_content, order_note, order_from, order_mark,
 *   order_no (the merchant's own number); photos [paths]; over_time (wished arrival as typed, "" = as soon as
 *   possible); arrive_times "0"/"1" (courier at the shop); create_time, take_time, get_time, finish_time,
 *   repeal_time ("yyyy-MM-dd HH:mm:ss" or ""); create_ts, expect_ts, end_ts (epoch seconds); order_key (quote of
 *   CALC_TP_FEE) and tp_fee (its price); logs [{title, info, create_time}] newest first.
 * Sent to the app by view(): without order_key/logs/*_ts, with out_times (seconds) and out_time_type (1 counting up
 * since creation while it waits, -1 counting down to the wished arrival while on the way, 0 the time it took).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OrderApi {
    private static final String ORDER_PATH = "/merchant/order/";
    /** Statuses of the seven lists of the app, by orderType. */
    private static final String[][] LISTS = {{"1"}, {"2", "3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"6", "7"}};
    private static final String[] STAT_KEYS = {"wait_send_count", "wait_get_count", "wait_take_count", "send_count", "over_count", "repeal_count", "history_count"};
    private static final String[] LIST_PATHS = {"getWaitSendOrders", "getWaitGetOrders", "getWaitTakeOrders", "getSendOrders", "getOverOrders", "getRepealOrders", "getHistoryOrders"};

    private OrderApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        authed(s, "/merchant/calc/getCalcRule2", r -> StubServer.ok(rule(st)));
        authed(s, "/merchant/calc/calc2", r -> calc(st, r));
        authed(s, ORDER_PATH + "createOrder2", r -> create(st, r, "1"));
        authed(s, ORDER_PATH + "createImageOrder", r -> create(st, r, "2"));
        for (int i = 0; i < LIST_PATHS.length; i++) {
            final int type = i;
            authed(s, ORDER_PATH + LIST_PATHS[i], r -> list(st, r, type));
        }
        authed(s, ORDER_PATH + "getOrder", r -> StubServer.ok(view(order(st, r, r.str("order_id")))));
        authed(s, ORDER_PATH + "getOrderLog", r -> StubServer.ok(order(st, r, r.str("order_id")).getJSONArray("logs")));
        authed(s, ORDER_PATH + "repealOrder", r -> {
            String error = repeal(order(st, r, r.str("order_id")), r.str("reason"));
            return error == null ? StubServer.ok("") : StubServer.fail(error);
        });
        authed(s, ORDER_PATH + "batchRepealOrders", r -> batch(st, r, true));
        authed(s, ORDER_PATH + "batchSendOrders", r -> batch(st, r, false));
        authed(s, ORDER_PATH + "addTip", r -> addTip(st, r));
        authed(s, "/merchant/calc/calcTpFee", r -> calcTpFee(st, r));
        authed(s, ORDER_PATH + "dealTpOrder2", r -> dealTpOrder(st, r));
        authed(s, ORDER_PATH + "listSearchSendingOrders", r -> search(st, r));
        authed(s, "/merchant/customer/getHintByTel", r -> parties(st, r, true));
        authed(s, "/merchant/customer/getHistoryAddress", r -> parties(st, r, false));
        authed(s, ORDER_PATH + "parseCustomerInfo", r -> parse(st, r));
        authed(s, "/merchant/courier/getCourierTag", r -> courierTag(st, r));
        authed(s, "/merchant/stat/getOrderStat", r -> stat(st, r.merchant, r.str("start_date"), r.str("end_date"), "order_count",
                "wait_get_order_count", "wait_take_order_count", "send_order_count", "over_order", "repeal_order_count", "over_total",
                "merchant_fee", "online_order_price", "after_order_price", null, "fund_fee", "after_fee"));
        for (String action : new String[]{"assign", "take", "arrive", "pickup", "deliver", "position"}) {
            s.open("/stub/courier/" + action, r -> courier(st, r, action));
        }
    }

    // ---- helpers ----

    /** An unknown order or a malformed point (IllegalArgumentException) is refused with its message. */
    private static StubServer.Handler refusing(StubServer.Handler h) {
        return r -> {
            try {
                return h.handle(r);
            } catch (IllegalArgumentException e) {
                return StubServer.fail(e.getMessage());
            }
        };
    }

    private static void authed(StubServer s, String path, StubServer.Handler h) {
        s.authed(path, refusing(h));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long ts) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts * 1000));
    }

    private static double[] point(String tag) {
        String[] p = tag.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static boolean isPoint(String tag) {
        return tag.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*");
    }

    /** Straight-line distance in km between two "lng,lat" points. */
    static double km(String a, String b) {
        double[] p = point(a);
        double[] q = point(b);
        double la = Math.toRadians(p[1]);
        double lb = Math.toRadians(q[1]);
        double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(q[0] - p[0]) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static boolean inArea(String tag, JSONArray area) {
        double[] p = point(tag);
        boolean in = false;
        for (int i = 0, j = area.size() - 1; i < area.size(); j = i++) {
            double[] a = point(area.getString(i));
            double[] b = point(area.getString(j));
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    /** The price rule of the seed: start_price within start_distance km, then per_km_price for each km begun. */
    static double fee(Store st, double km) {
        JSONObject rule = st.seed.getJSONObject("price_rule");
        double over = Math.ceil(km - rule.getDoubleValue("start_distance"));
        return rule.getDoubleValue("start_price") + Math.max(0, over) * rule.getDoubleValue("per_km_price");
    }

    private static JSONObject rule(Store st) {
        JSONObject rule = new JSONObject(true);
        rule.putAll(st.seed.getJSONObject("price_rule"));
        rule.put("desc", "起步价" + rule.getString("start_price") + "元（" + rule.getString("start_distance") + "公里内），超出每公里"
                + rule.getString("per_km_price") + "元");
        return rule;
    }

    /** The team that delivers to the point: the merchant's own, or with none, the first whose area holds it. */
    private static JSONObject teamFor(Store st, JSONObject merchant, String tag) {
        JSONObject own = AccountApi.currentTeam(st, merchant);
        if (own != null) {
            return inArea(tag, own.getJSONArray("delivery_area")) ? own : null;
        }
        for (Object t : st.seed.getJSONArray("teams")) {
            if (inArea(tag, ((JSONObject) t).getJSONArray("delivery_area"))) {
                return (JSONObject) t;
            }
        }
        return null;
    }

    private static JSONObject order(Store st, Req r, String id) {
        for (Object o : st.orders) {
            JSONObject order = (JSONObject) o;
            if (order.getString("order_id").equals(id) && order.getIntValue("merchant_id") == r.merchant.getIntValue("id")) {
                return order;
            }
        }
        throw new IllegalArgumentException("没有该订单");
    }

    /** The merchant's orders, newest first. */
    static List<JSONObject> mine(Store st, JSONObject merchant) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            JSONObject o = st.orders.getJSONObject(i);
            if (o.getIntValue("merchant_id") == merchant.getIntValue("id")) {
                list.add(o);
            }
        }
        return list;
    }

    static void log(JSONObject order, String title, String info) {
        JSONObject log = new JSONObject(true);
        log.put("title", title);
        log.put("info", info);
        log.put("create_time", time(now()));
        order.getJSONArray("logs").add(0, log);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The list (orderType 0..6) an order is shown in: finished orders of earlier days go to the history list. */
    private static int listOf(JSONObject o) {
        String status = o.getString("status");
        if (("6".equals(status) || "7".equals(status)) && !o.getString("create_time").startsWith(today())) {
            return 6;
        }
        for (int i = 0; i < 6; i++) {
            for (String s : LISTS[i]) {
                if (s.equals(status)) {
                    return i;
                }
            }
        }
        return 6;
    }

    static JSONObject view(JSONObject o) {
        JSONObject v = new JSONObject(true);
        v.putAll(o);
        v.remove("logs");
        v.remove("order_key");
        v.remove("create_ts");
        v.remove("expect_ts");
        v.remove("end_ts");
        int status = o.getIntValue("status");
        if (status <= 3) {
            v.put("out_time_type", 1);
            v.put("out_times", now() - o.getLongValue("create_ts"));
        } else if (status <= 5) {
            v.put("out_time_type", -1);
            v.put("out_times", o.getLongValue("expect_ts") - now());
        } else {
            v.put("out_time_type", 0);
            v.put("out_times", o.getLongValue("end_ts") - o.getLongValue("create_ts"));
        }
        return v;
    }

    /** Wished arrival as UserPopWindow gives it ("今天14:20", "06-05 (周四) 09:30", "...尽快送达"); 45 minutes otherwise. */
    private static long expect(String overTime, long created) {
        Matcher t = Pattern.compile("(\\d{2}):(\\d{2})$").matcher(overTime);
        if (!t.find()) {
            return created + 45 * 60;
        }
        Calendar c = Calendar.getInstance();
        Matcher d = Pattern.compile("(\\d{2})-(\\d{2})").matcher(overTime);
        if (d.find()) {
            c.set(Calendar.MONTH, Integer.parseInt(d.group(1)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d.group(2)));
        }
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.group(1)));
        c.set(Calendar.MINUTE, Integer.parseInt(t.group(2)));
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    // ---- merchant side ----

    private static JSONObject calc(Store st, Req r) {
        String get = r.str("get_tag");
        String customer = r.str("customer_tag");
        if (!isPoint(get) || !isPoint(customer)) {
            return StubServer.fail("请选择取货和收货地址");
        }
        JSONObject own = AccountApi.currentTeam(st, r.merchant);
        if (own != null && !inArea(customer, own.getJSONArray("delivery_area"))) {
            return StubServer.fail("送货地址不在配送范围内");
        }
        double km = km(get, customer);
        JSONObject data = new JSONObject(true);
        data.put("distance", String.format("%.2f", km));
        data.put("delivery_fee", money(fee(st, km)));
        return StubServer.ok(data);
    }

    private static JSONObject create(Store st, Req r, String orderType) {
        if ("2".equals(orderType) && r.str("photos").isEmpty()) {
            return StubServer.fail("请上传订单照片");
        }
        if (!isPoint(r.str("get_tag")) || r.str("get_address").isEmpty()) {
            return StubServer.fail("请选择取货地址");
        }
        if (!isPoint(r.str("customer_tag")) || r.str("customer_address").isEmpty()) {
            return StubServer.fail("请选择收货地址");
        }
        if ("1".equals(orderType) && r.str("customer_tel").isEmpty()) {
            return StubServer.fail("请填写收货人电话");
        }
        JSONObject own = AccountApi.currentTeam(st, r.merchant);
        if (own != null && !inArea(r.str("customer_tag"), own.getJSONArray("delivery_area"))) {
            return StubServer.fail("送货地址不在配送范围内");
        }
        JSONObject o = newOrder(st, r, r.merchant, orderType, own == null ? "0" : own.getString("team_id"));
        log(o, "商户已下单", own == null ? "等待商户发往配送" : "等待" + own.getString("team_name") + "调度");
        return StubServer.ok(view(o));
    }

    /**
     * A new order of the merchant with the request's parties, goods, photos and wished arrival, waiting (status 1)
     * for team teamId's dispatcher, or with team "0" for the merchant to hand it to a team; its log is empty.
     */
    static JSONObject newOrder(Store st, Req r, JSONObject merchant, String orderType, String teamId) {
        long ts = now();
        double km = km(r.str("get_tag"), r.str("customer_tag"));
        JSONObject o = new JSONObject(true);
        o.put("order_id", String.valueOf(1001 + st.orders.size()));
        o.put("merchant_id", merchant.getIntValue("id"));
        o.put("order_type", orderType);
        o.put("status", "1");
        o.put("team_id", teamId);
        setCourier(o, null);
        for (String k : new String[]{"get_name", "get_tel", "get_address", "get_tag", "customer_name", "customer_tel", "customer_address",
                "customer_tag", "order_content", "order_note", "order_from", "order_mark", "order_no", "over_time"}) {
            o.put(k, r.str(k));
        }
        o.put("distance", String.format("%.2f", km));
        o.put("merchant_pay_fee", money(fee(st, km)));
        o.put("tip", "0");
        o.put("pay_type", "1");
        o.put("order_price", r.str("order_price").isEmpty() ? "0" : r.str("order_price"));
        o.put("pay_status", "1".equals(r.str("pay_status")) ? "1" : "0");
        o.put("need_calc_status", "0");
        JSONArray photos = new JSONArray();
        for (String p : r.str("photos").split(",")) {
            if (!p.isEmpty()) {
                photos.add(p);
            }
        }
        o.put("photos", photos);
        o.put("arrive_times", "0");
        o.put("create_time", time(ts));
        for (String k : new String[]{"take_time", "get_time", "finish_time", "repeal_time"}) {
            o.put(k, "");
        }
        o.put("create_ts", ts);
        o.put("expect_ts", expect(r.str("over_time"), ts));
        o.put("end_ts", 0);
        o.put("order_key", "");
        o.put("logs", new JSONArray());
        st.orders.add(o);
        return o;
    }

    private static JSONObject list(Store st, Req r, int type) {
        int page = Math.max(1, r.num("page", 1));
        int size = r.num("size", 20);
        int[] counts = new int[LISTS.length];
        JSONArray orders = new JSONArray();
        int index = 0;
        for (JSONObject o : mine(st, r.merchant)) {
            int t = listOf(o);
            counts[t]++;
            if (t == type && index++ >= (page - 1) * size && orders.size() < size) {
                orders.add(view(o));
            }
        }
        JSONObject stat = new JSONObject(true);
        for (int i = 0; i < counts.length; i++) {
            stat.put(STAT_KEYS[i], counts[i]);
        }
        JSONObject data = new JSONObject(true);
        data.put("order_stat", stat);
        data.put("orders", orders);
        return StubServer.ok(data);
    }

    /** Cancels an order no courier has taken yet; the reason it cannot, or null. */
    static String repeal(JSONObject o, String reason) {
        if (o.getIntValue("status") > 3) {
            return "7".equals(o.getString("status")) ? "订单已撤销" : "6".equals(o.getString("status")) ? "订单已送达" : "配送员已接单，无法撤销";
        }
        o.put("status", "7");
        o.put("repeal_time", time(now()));
        o.put("end_ts", now());
        log(o, "订单已撤销", reason.isEmpty() ? "商户撤销了订单" : reason);
        return null;
    }

    /** Offers an order waiting for dispatch to its team's couriers; the reason it cannot, or null. */
    private static String send(JSONObject o) {
        if (!"1".equals(o.getString("status"))) {
            return "订单已发往配送";
        }
        if ("0".equals(o.getString("team_id"))) {
            return "未加入配送团队，请单独发往配送";
        }
        o.put("status", "2");
        log(o, "已发往配送团队", "等待配送员抢单");
        return null;
    }

    private static JSONObject batch(Store st, Req r, boolean repeal) {
        JSONArray detail = new JSONArray();
        int success = 0;
        String[] ids = r.str("order_ids").split(",");
        for (String id : ids) {
            String error = repeal ? repeal(order(st, r, id), "") : send(order(st, r, id));
            JSONObject d = new JSONObject(true);
            d.put("order_id", id);
            d.put("code", error == null ? 200 : 204);
            d.put("message", error == null ? "成功" : id + "：" + error);
            detail.add(d);
            success += error == null ? 1 : 0;
        }
        JSONObject data = new JSONObject(true);
        data.put("total_count", ids.length);
        data.put("success_count", success);
        data.put("fail_count", ids.length - success);
        data.put("detail", detail);
        return StubServer.ok(data);
    }

    private static JSONObject addTip(Store st, Req r) {
        JSONObject o = order(st, r, r.str("order_id"));
        double tip = r.dbl("tip", 0);
        if (tip <= 0) {
            return StubServer.fail("请输入小费金额");
        }
        if (o.getIntValue("status") > 3) {
            return StubServer.fail("配送员已接单，无法追加小费");
        }
        o.put("tip", money(o.getDoubleValue("tip") + tip));
        o.put("merchant_pay_fee", money(o.getDoubleValue("merchant_pay_fee") + tip));
        log(o, "商户追加小费", money(tip) + "元");
        return StubServer.ok(view(o));
    }

    /** Quote for handing an order to a delivery team; pay_fee given (old screens) replaces the rule's price. */
    private static JSONObject calcTpFee(Store st, Req r) {
        JSONObject o = order(st, r, r.str("order_id"));
        if (!"1".equals(o.getString("status"))) {
            return StubServer.fail("订单已发往配送");
        }
        if (teamFor(st, r.merchant, o.getString("customer_tag")) == null) {
            return StubServer.fail("送货地址不在配送范围内");
        }
        double km = o.getDoubleValue("distance");
        double fee = r.dbl("pay_fee", 0) > 0 ? r.dbl("pay_fee", 0) : fee(st, km) + o.getDoubleValue("tip");
        o.put("order_key", UUID.randomUUID().toString());
        o.put("tp_fee", money(fee));
        JSONObject data = new JSONObject(true);
        data.put("pay_fee", money(fee));
        data.put("distance", o.getString("distance"));
        data.put("order_key", o.getString("order_key"));
        return StubServer.ok(data);
    }

    private static JSONObject dealTpOrder(Store st, Req r) {
        JSONObject o = order(st, r, r.str("order_id"));
        if (!"1".equals(o.getString("status"))) {
            return StubServer.fail("订单已发往配送");
        }
        if (r.str("order_key").isEmpty() || !r.str("order_key").equals(o.getString("order_key"))) {
            return StubServer.fail("报价已失效，请重新获取配送费");
        }
        JSONObject team = teamFor(st, r.merchant, o.getString("customer_tag"));
        o.put("team_id", team.getString("team_id"));
        o.put("merchant_pay_fee", o.getString("tp_fee"));
        o.put("pay_type", "2".equals(r.str("pay_type")) ? "2" : "1");
        o.put("order_key", "");
        o.put("status", "2");
        log(o, "已发往配送团队", team.getString("team_name") + "，配送费" + o.getString("merchant_pay_fee") + "元");
        return StubServer.ok(view(o));
    }

    private static JSONObject search(Store st, Req r) {
        String q = r.str("search").trim();
        JSONArray list = new JSONArray();
        for (JSONObject o : mine(st, r.merchant)) {
            if (o.getIntValue("status") > 5) {
                continue;
            }
            for (String k : new String[]{"order_id", "customer_tel", "customer_name", "customer_address", "get_tel", "get_name",
                    "get_address", "order_content", "order_note", "order_mark", "order_no"}) {
                if (o.getString(k).contains(q)) {
                    list.add(view(o));
                    break;
                }
            }
        }
        return StubServer.ok(list);
    }

    /**
     * Parties of the merchant's former orders, newest first, each once: by phone (getHintByTel, "tel" contained)
     * or all addresses with a point (getHistoryAddress). type "0" the pickup parties, else the delivery parties; both
     * answer with customer_* keys.
     */
    private static JSONObject parties(Store st, Req r, boolean byTel) {
        String side = "0".equals(r.str("type")) ? "get_" : "customer_";
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject o : mine(st, r.merchant)) {
            String tel = o.getString(side + "tel");
            String address = o.getString(side + "address");
            String key = byTel ? tel + "|" + address : address;
            if (seen.contains(key) || !isPoint(o.getString(side + "tag")) || byTel && (tel.isEmpty() || !tel.contains(r.str("tel")))) {
                continue;
            }
            seen.add(key);
            JSONObject p = new JSONObject(true);
            p.put("customer_tel", tel);
            p.put("customer_name", o.getString(side + "name"));
            p.put("customer_address", address);
            p.put("customer_tag", o.getString(side + "tag"));
            list.add(p);
        }
        return StubServer.ok(list);
    }

    /**
     * Recognises a phone number, a name and an address in pasted text; the address gets the point of a former
     * order's address or of a known place (places.json of the map stand-in) it names, else "".
     */
    private static JSONObject parse(Store st, Req r) throws Exception {
        String text = r.str("info");
        Matcher phone = Pattern.compile("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}").matcher(text);
        String tel = phone.find() ? phone.group() : "";
        String rest = text.replace(tel, " ").replaceAll("(收货人|联系人|姓名|名字|电话|手机|地址)[:：]?", " ");
        String name = "";
        String address = "";
        for (String part : rest.split("[\\s,，;；:：/|]+")) {
            if (part.matches("[\\u4e00-\\u9fa5]{2,4}") && name.isEmpty() && !part.matches(".*(路|街|号|区|市|县|镇|村|弄|巷|楼|幢|室|大厦|广场)$")) {
                name = part;
            } else if (part.length() > address.length()) {
                address = part;
            }
        }
        if (tel.isEmpty() && address.isEmpty()) {
            return StubServer.fail("未能识别");
        }
        String tag = "";
        for (JSONObject o : mine(st, r.merchant)) {
            if (!address.isEmpty() && address.equals(o.getString("customer_address"))) {
                tag = o.getString("customer_tag");
                break;
            }
        }
        try (InputStream in = OrderApi.class.getResourceAsStream("/places.json")) {
            JSONArray places = in == null ? new JSONArray() : JSON.parseArray(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
            for (int i = 0; i < places.size() && tag.isEmpty() && !address.isEmpty(); i++) {
                JSONObject p = places.getJSONObject(i);
                if (address.contains(p.getString("name")) || address.contains(p.getString("address"))) {
                    tag = p.getString("longitude") + "," + p.getString("latitude");
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("customer_name", name);
        data.put("customer_tel", tel);
        data.put("customer_address", address);
        data.put("customer_tag", tag);
        return StubServer.ok(data);
    }

    /** The courier's latest point: the one last reported, else the seed's tag. */
    private static JSONObject position(Store st, String courierId) {
        JSONObject p = st.courierPoints.getJSONObject(courierId);
        return p != null ? p : report(st, courierId, courierOf(st, courierId).getString("tag"));
    }

    private static JSONObject report(Store st, String courierId, String point) {
        JSONObject p = new JSONObject(true);
        p.put("latest_point", point);
        p.put("latest_time", time(now()));
        st.courierPoints.put(courierId, p);
        return p;
    }

    private static JSONObject courierTag(Store st, Req r) {
        JSONObject o = order(st, r, r.str("order_id"));
        if (o.getString("courier_id").isEmpty()) {
            return StubServer.fail("订单暂无配送员");
        }
        JSONObject data = new JSONObject(true);
        data.putAll(position(st, o.getString("courier_id")));
        data.putAll(o.getJSONObject("courier"));
        return StubServer.ok(data);
    }

    /**
     * Counts and sums of the merchant's orders created from day `from` to day `to` (yyyy-MM-dd, both included), under
     * the names given (null: left out) for, in turn: all orders, those waiting for a courier, taken, delivering,
     * delivered, cancelled; the fees of delivered orders, all fees, goods paid online, goods paid on delivery, all
     * goods, fees from stored value, fees settled afterwards. Cancelled orders add to no sum, and an order not handed
     * to a team has no fee yet.
     */
    static JSONObject stat(Store st, JSONObject merchant, String from, String to, String... names) {
        int[] counts = new int[8];
        double[] sums = new double[6];
        for (JSONObject o : mine(st, merchant)) {
            String day = o.getString("create_time").substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                continue;
            }
            int status = o.getIntValue("status");
            counts[0]++;
            counts[status]++;
            if (status == 7) {
                continue;
            }
            double fee = "0".equals(o.getString("team_id")) ? 0 : o.getDoubleValue("merchant_pay_fee");
            if (status == 6) {
                sums[0] += fee;
            }
            sums[1] += fee;
            sums["0".equals(o.getString("pay_status")) ? 2 : 3] += o.getDoubleValue("order_price");
            sums["2".equals(o.getString("pay_type")) ? 5 : 4] += fee;
        }
        Object[] values = {counts[0], counts[1] + counts[2] + counts[3], counts[4], counts[5], counts[6], counts[7], money(sums[0]),
                money(sums[1]), money(sums[2]), money(sums[3]), money(sums[2] + sums[3]), money(sums[4]), money(sums[5])};
        JSONObject data = new JSONObject(true);
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                data.put(names[i], values[i]);
            }
        }
        return StubServer.ok(data);
    }

    // ---- courier side ----

    /** The courier with its team_id, or null. */
    static JSONObject courierOf(Store st, String courierId) {
        for (Object t : st.seed.getJSONArray("teams")) {
            for (Object c : ((JSONObject) t).getJSONArray("couriers")) {
                if (((JSONObject) c).getString("courier_id").equals(courierId)) {
                    JSONObject found = new JSONObject(true);
                    found.putAll((JSONObject) c);
                    found.put("team_id", ((JSONObject) t).getString("team_id"));
                    return found;
                }
            }
        }
        return null;
    }

    static void setCourier(JSONObject o, JSONObject c) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"courier_id", "courier_name", "courier_tel"}) {
            v.put(k, c == null ? "" : c.getString(k));
        }
        o.put("courier", v);
        o.put("courier_id", v.getString("courier_id"));
    }

    /**
     * /stub/courier/{assign,take,arrive,pickup,deliver,position}?courier_id=&order_id=[&point=lng,lat]: what a
     * courier of the order's team does; position only reports the courier's point.
     */
    private static JSONObject courier(Store st, Req r, String action) {
        JSONObject c = courierOf(st, r.str("courier_id"));
        if (c == null) {
            return StubServer.fail("没有该配送员");
        }
        if (isPoint(r.str("point")) || "position".equals(action)) {
            if (!isPoint(r.str("point"))) {
                return StubServer.fail("point 应为 lng,lat");
            }
            JSONObject p = report(st, c.getString("courier_id"), r.str("point"));
            if ("position".equals(action)) {
                return StubServer.ok(p);
            }
        }
        JSONObject o = null;
        for (Object x : st.orders) {
            if (((JSONObject) x).getString("order_id").equals(r.str("order_id"))) {
                o = (JSONObject) x;
            }
        }
        if (o == null) {
            return StubServer.fail("没有该订单");
        }
        if (!c.getString("team_id").equals(o.getString("team_id"))) {
            return StubServer.fail("订单不属于该配送员的团队");
        }
        String status = o.getString("status");
        boolean mine = c.getString("courier_id").equals(o.getString("courier_id"));
        String name = c.getString("courier_name");
        switch (action) {
            case "assign":
                if (!"1".equals(status) && !"2".equals(status)) {
                    return StubServer.fail("订单当前不能指派");
                }
                setCourier(o, c);
                o.put("status", "3");
                log(o, "已指派配送员", name + " " + c.getString("courier_tel"));
                break;
            case "take":
                if (!"1".equals(status) && !"2".equals(status) && !("3".equals(status) && mine)) {
                    return StubServer.fail("订单当前不能接单");
                }
                setCourier(o, c);
                o.put("status", "4");
                o.put("arrive_times", "0");
                o.put("take_time", time(now()));
                log(o, "配送员已接单", name + " " + c.getString("courier_tel"));
                break;
            case "arrive":
                if (!"4".equals(status) || !mine) {
                    return StubServer.fail("订单当前不能到店");
                }
                o.put("arrive_times", "1");
                log(o, "配送员已到店", name);
                break;
            case "pickup":
                if (!"4".equals(status) || !mine) {
                    return StubServer.fail("订单当前不能取货");
                }
                o.put("status", "5");
                o.put("get_time", time(now()));
                log(o, "配送员已取货", name + "正在配送");
                break;
            case "deliver":
                if (!"5".equals(status) || !mine) {
                    return StubServer.fail("订单当前不能送达");
                }
                o.put("status", "6");
                o.put("finish_time", time(now()));
                o.put("end_ts", now());
                log(o, "订单已送达", name + "已送达");
                break;
            default:
                return StubServer.fail("未知操作");
        }
        return StubServer.ok(view(o));
    }
}
