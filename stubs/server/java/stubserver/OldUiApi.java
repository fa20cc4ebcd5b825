/*
 * Part of the stub backend (stubs/server): endpoints of the old main screen (its four tabs, popups
 * and the screens they open): old-shape order lists and actions, teams, nearby teams, reserve
 * funds, settlement records, couriers' cash held, daily statistics, the price rule and feedback.
 *
 * The orders are OrderApi's (Store.orders, fields listed there); these screens add to an order: platform (the
 * platform it came from, for orders pushed by /stub/platform/order), file "1" once archived, group_id of the
 * group it was offered to, pay_way (the old pay type "1" paid now / "2" settled afterwards / "3" from stored
 * value), send_time (handed to a team) and fund_team (the team whose reserve fund paid its fee).
 */
package stubserver;

import static stubserver.OrderApi.money;
import static stubserver.OrderApi.now;
import static stubserver.OrderApi.time;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OldUiApi {
    private OldUiApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.authed("/Api/Order/getOrder", req -> orders(st, req));
        s.authed("/Api/Order/updateOrder", req -> updateOrder(st, req));
        s.authed("/merchant/order/dealTpOrder", req -> dealTpOrder(st, req));
        s.authed("/api/merchant/getTeamMembers", req -> teamMembers(st, req));
        s.authed("/api/order/merchantResendOrder", req -> resend(st, req));
        s.authed("/api/merchant/getOrderStatByDay", req -> OrderApi.stat(st, req.merchant, req.str("day"), req.str("day"), "order_count",
                "wait_get_count", "get_count", "send_count", "over_count", "repeal_count", null, "all_fee_total", "online_total",
                "agent_total", "order_total", "dc_fund_fee", "dc_after_fee"));
        s.authed("/Api/Merchant/getAgency", req -> agency(st, req.merchant));
        s.authed("/Api/Merchant/agency", req -> takeBack(st, req));
        s.authed("/api/merchant/getAgencyOrders", req -> agencyOrders(st, req));
        s.authed("/Api/Team/getReceiptLog", req -> receipts(st, req));
        s.open("/stub/platform/order", req -> platformOrder(st, req));
        s.authed("/Api/Merchant/getTeams", req -> teams(st, req.merchant));
        s.authed("/merchant/calc/getCalcRule", req -> StubServer.ok(st.seed.getJSONObject("price_rule")));
        s.authed("/Api/Team/getNearTeam", req -> nearTeams(st, req));
        s.authed("/Api/Common/connect", req -> connect(st, req));
        s.authed("/Api/Common/feedback", req -> feedback(st, req));
        s.authed("/api/merchant/getFundTeams", req -> fundTeams(st, req));
        s.authed("/api/merchant/getFundStat", req -> fundStat(st, req));
        s.authed("/api/merchant/getFundLogs", req -> fundLogList(st, req));
    }

    // ---- orders in the old shape ----

    static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    static JSONObject order(Store st, Req req) {
        for (JSONObject o : OrderApi.mine(st, req.merchant)) {
            if (o.getString("order_id").equals(req.str("order_id"))) {
                return o;
            }
        }
        return null;
    }

    static JSONObject groupOf(Store st, String groupId) {
        for (Object t : st.seed.getJSONArray("teams")) {
            for (Object g : ((JSONObject) t).getJSONArray("groups")) {
                if (((JSONObject) g).getString("group_id").equals(groupId)) {
                    return new JSONObject(true).fluentPutAll((JSONObject) g).fluentPut("team_id", ((JSONObject) t).getString("team_id"));
                }
            }
        }
        return null;
    }

    /** An order as the old screens read it (AllorderInfo). */
    static JSONObject oldView(Store st, JSONObject o) {
        JSONObject team = st.find("teams", "team_id", str(o, "team_id"));
        JSONObject group = groupOf(st, str(o, "group_id"));
        JSONObject courier = o.getJSONObject("courier");
        JSONArray photos = o.getJSONArray("photos");
        String payType = str(o, "pay_way").isEmpty() ? ("2".equals(str(o, "pay_type")) ? "2" : "3") : str(o, "pay_way");
        JSONObject v = new JSONObject(true);
        v.put("order_id", str(o, "order_id"));
        v.put("status", str(o, "status"));
        v.put("file", str(o, "file").isEmpty() ? "0" : str(o, "file"));
        v.put("team_name", team == null ? "" : team.getString("team_name"));
        v.put("group_id", str(o, "group_id"));
        v.put("group_name", group == null ? "" : group.getString("group_name"));
        v.put("courier_id", str(o, "courier_id"));
        v.put("courier_name", courier == null ? "" : str(courier, "courier_name"));
        v.put("courier_tel", courier == null ? "" : str(courier, "courier_tel"));
        for (String k : new String[]{"customer_name", "customer_tel", "customer_address", "customer_tag", "merchant_pay_fee",
                "order_price", "pay_status", "order_content", "order_no", "order_note", "order_mark"}) {
            v.put(k, str(o, k));
        }
        v.put("pay_type", payType);
        v.put("merchant_order_from", str(o, "order_from"));
        v.put("order_from", str(o, "platform").isEmpty() ? str(o, "order_from") : str(o, "platform"));
        v.put("pre_mark", str(o, "over_time").isEmpty() ? "0" : "1");
        v.put("send_time", str(o, "send_time").isEmpty() ? str(o, "create_time") : str(o, "send_time"));
        v.put("order_time", str(o, "create_time"));
        v.put("order_send", str(o, "over_time").isEmpty() ? "尽快送达" : str(o, "over_time"));
        v.put("order_photo", photos == null || photos.isEmpty() ? "" : photos.getString(0));
        return v;
    }

    /**
     * Ten orders a page, newest first: status one of the listed ("1,2,3"), file "0" or "1" (archived), search in the
     * numbers, customer and content; order_type 1 only the orders pushed from other platforms and not yet sent to a
     * team. count is the number of pages.
     */
    static JSONObject orders(Store st, Req req) {
        List<String> statuses = java.util.Arrays.asList(req.str("status").split(","));
        String q = req.str("search").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : OrderApi.mine(st, req.merchant)) {
            JSONObject v = oldView(st, o);
            boolean searched = q.isEmpty();
            for (String k : new String[]{"order_id", "order_no", "customer_name", "customer_tel", "customer_address", "order_content"}) {
                searched |= v.getString(k).contains(q);
            }
            if ((req.str("status").isEmpty() || statuses.contains(v.getString("status")))
                    && (req.str("file").isEmpty() || req.str("file").equals(v.getString("file")))
                    && (!"1".equals(req.str("order_type")) || !str(o, "platform").isEmpty() && "0".equals(str(o, "team_id")))
                    && searched) {
                found.add(v);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", page(found, req.num("page", 1), 10));
        data.put("count", (found.size() + 9) / 10);
        return StubServer.ok(data);
    }

    /** status 7 cancels an order no courier has taken; status 6 is for delivered ones; file 1 archives a finished one. */
    static JSONObject updateOrder(Store st, Req req) {
        JSONObject o = order(st, req);
        if (o == null) {
            return StubServer.fail("没有该订单");
        }
        int status = o.getIntValue("status");
        if ("7".equals(req.str("status")) && status < 6) {
            String error = OrderApi.repeal(o, "");
            if (error != null) {
                return StubServer.fail(error);
            }
            if (!str(o, "fund_team").isEmpty()) {
                fundLogs(st, req.merchant, o.getString("fund_team")).add(fundLog("3", o.getDoubleValue("merchant_pay_fee"), "订单" + o.getString("order_id") + "撤单退回", time(now())));
                o.put("fund_team", "");
            }
        } else if ("6".equals(req.str("status")) && status != 6 && status != 7) {
            return StubServer.fail("订单未送达");
        }
        if ("1".equals(req.str("file"))) {
            o.put("file", "1");
        }
        return StubServer.ok(oldView(st, o));
    }

    /**
     * Hands a platform order to the team of the chosen courier or group, else to the chosen team (team_id), else to
     * the merchant's first team; the fee is that of the latest quote (order_key), or with none the rule's. pay_type 3
     * pays it from the team's reserve.
     */
    static JSONObject dealTpOrder(Store st, Req req) {
        JSONObject o = order(st, req);
        if (o == null) {
            return StubServer.fail("没有该订单");
        }
        if (!"1".equals(o.getString("status")) || !"0".equals(o.getString("team_id"))) {
            return StubServer.fail("订单已发往配送");
        }
        String payType = req.str("pay_type");
        if (!payType.matches("[123]")) {
            return StubServer.fail("请选择支付方式");
        }
        if (!req.str("order_key").isEmpty() && !req.str("order_key").equals(str(o, "order_key"))) {
            return StubServer.fail("报价已失效，请重新获取配送费");
        }
        JSONObject courier = OrderApi.courierOf(st, req.str("courier_id"));
        JSONObject group = groupOf(st, req.str("group_id"));
        String teamId = courier != null ? courier.getString("team_id") : group != null ? group.getString("team_id")
                : !req.str("team_id").isEmpty() ? req.str("team_id")
                : req.merchant.getJSONArray("team_ids").isEmpty() ? "" : req.merchant.getJSONArray("team_ids").getString(0);
        if (!req.merchant.getJSONArray("team_ids").contains(teamId)) {
            return StubServer.fail("未加入配送团队");
        }
        double fee = req.str("order_key").isEmpty() ? OrderApi.fee(st, o.getDoubleValue("distance")) + o.getDoubleValue("tip") : o.getDoubleValue("tp_fee");
        if ("3".equals(payType)) {
            JSONArray logs = fundLogs(st, req.merchant, teamId);
            if (fundSum(logs, null) < fee) {
                return StubServer.fail("储备金余额不足");
            }
            logs.add(fundLog("4", -fee, "订单" + o.getString("order_id") + "发单", time(now())));
            o.put("fund_team", teamId);
        }
        JSONObject team = st.find("teams", "team_id", teamId);
        o.put("team_id", teamId);
        o.put("merchant_pay_fee", money(fee));
        o.put("pay_way", payType);
        o.put("pay_type", "2".equals(payType) ? "2" : "1");
        o.put("order_key", "");
        o.put("send_time", time(now()));
        dispatch(o, courier, group);
        OrderApi.log(o, "已发往配送团队", team.getString("team_name") + "，配送费" + money(fee) + "元");
        return StubServer.ok(oldView(st, o));
    }

    /** To a courier (status 3), to a group's couriers (status 2), or to the team's dispatcher (status 1). */
    static void dispatch(JSONObject o, JSONObject courier, JSONObject group) {
        OrderApi.setCourier(o, courier);
        o.put("group_id", group == null || courier != null ? "" : group.getString("group_id"));
        o.put("status", courier != null ? "3" : group != null ? "2" : "1");
    }

    /** The team an order was handed to, with its couriers and groups. */
    static JSONObject teamMembers(Store st, Req req) {
        JSONObject o = order(st, req);
        JSONObject team = o == null ? null : st.find("teams", "team_id", o.getString("team_id"));
        if (team == null) {
            return StubServer.fail("订单未发往配送团队");
        }
        JSONObject data = new JSONObject(true);
        data.put("team_id", team.getString("team_id"));
        data.put("team_name", team.getString("team_name"));
        data.put("couriers", members(team));
        data.put("groups", team.getJSONArray("groups"));
        return StubServer.ok(data);
    }

    /**
     * Offers an order no courier has taken again, within its team, with an optional tip; pay_type 1 or 2 and pay_fee
     * (the fee chosen, before the tip) replace the order's.
     */
    static JSONObject resend(Store st, Req req) {
        JSONObject o = order(st, req);
        if (o == null || "0".equals(o.getString("team_id"))) {
            return StubServer.fail("订单未发往配送团队");
        }
        if (o.getIntValue("status") > 3) {
            return StubServer.fail("配送员已接单，无法重新发单");
        }
        JSONObject courier = OrderApi.courierOf(st, req.str("courier_id"));
        JSONObject group = groupOf(st, req.str("group_id"));
        if (courier != null && !o.getString("team_id").equals(courier.getString("team_id"))
                || group != null && !o.getString("team_id").equals(group.getString("team_id"))) {
            return StubServer.fail("请选择本团队的配送员或配送群");
        }
        if (req.str("pay_type").matches("[12]")) {
            o.put("pay_way", req.str("pay_type"));
            o.put("pay_type", req.str("pay_type"));
        }
        if (req.dbl("pay_fee", 0) > 0) {
            o.put("merchant_pay_fee", money(req.dbl("pay_fee", 0)));
        }
        double tip = req.dbl("tip", 0);
        if (tip > 0) {
            o.put("tip", money(o.getDoubleValue("tip") + tip));
            o.put("merchant_pay_fee", money(o.getDoubleValue("merchant_pay_fee") + tip));
        }
        dispatch(o, courier, group);
        o.put("send_time", time(now()));
        OrderApi.log(o, "商户重新发单", courier != null ? courier.getString("courier_name") : group != null ? group.getString("group_name") : "发往团队");
        return StubServer.ok(oldView(st, o));
    }

    /** Delivered cash-on-delivery orders whose money a courier still holds. */
    static List<JSONObject> held(Store st, JSONObject merchant, String courierId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : OrderApi.mine(st, merchant)) {
            if ("6".equals(o.getString("status")) && "1".equals(o.getString("pay_status")) && !st.agencyBack.contains(o.getString("order_id"))
                    && (courierId == null ? !str(o, "courier_id").isEmpty() : courierId.equals(str(o, "courier_id")))) {
                list.add(o);
            }
        }
        return list;
    }

    /** The cash each courier holds, keyed by courier id. */
    static JSONObject agency(Store st, JSONObject merchant) {
        Map<String, JSONObject> byCourier = new LinkedHashMap<>();
        for (JSONObject o : held(st, merchant, null)) {
            JSONObject c = byCourier.get(o.getString("courier_id"));
            if (c == null) {
                JSONObject team = st.find("teams", "team_id", o.getString("team_id"));
                c = new JSONObject(true);
                c.put("team_id", o.getString("team_id"));
                c.put("team_name", team == null ? "" : team.getString("team_name"));
                c.put("courier_id", o.getString("courier_id"));
                c.put("courier_name", o.getJSONObject("courier").getString("courier_name"));
                c.put("order_total", "0");
                byCourier.put(o.getString("courier_id"), c);
            }
            c.put("order_total", money(c.getDoubleValue("order_total") + o.getDoubleValue("order_price")));
        }
        return StubServer.ok(new JSONObject(true).fluentPutAll(byCourier));
    }

    /** The merchant took back the cash a courier held. */
    static JSONObject takeBack(Store st, Req req) {
        List<JSONObject> held = held(st, req.merchant, req.str("courier_id"));
        if (held.isEmpty()) {
            return StubServer.fail("没有待收回的代收款");
        }
        double total = 0;
        for (JSONObject o : held) {
            st.agencyBack.add(o.getString("order_id"));
            total += o.getDoubleValue("order_price");
        }
        return StubServer.ok(new JSONObject(true).fluentPut("courier_id", req.str("courier_id")).fluentPut("money", money(total)));
    }

    static JSONObject agencyOrders(Store st, Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject o : held(st, req.merchant, req.str("courier_id"))) {
            list.add(new JSONObject(true).fluentPut("send_time", str(o, "finish_time"))
                    .fluentPut("trade_no", str(o, "order_no").isEmpty() ? o.getString("order_id") : o.getString("order_no"))
                    .fluentPut("order_price", str(o, "order_price")));
        }
        return StubServer.ok(new JSONObject(true).fluentPut("list", list));
    }

    /**
     * Settlement records: per team and day, the delivered and cancelled orders, their sums and the fees settled
     * afterwards; newest first, ten a page.
     */
    static JSONObject receipts(Store st, Req req) {
        Map<String, JSONObject> records = new LinkedHashMap<>();
        for (JSONObject o : OrderApi.mine(st, req.merchant)) {
            int status = o.getIntValue("status");
            JSONObject team = st.find("teams", "team_id", o.getString("team_id"));
            if (status < 6 || team == null) {
                continue;
            }
            String day = o.getString("create_time").substring(0, 10);
            JSONObject r = records.get(day + team.getString("team_id"));
            if (r == null) {
                r = new JSONObject(true);
                r.put("team_name", team.getString("team_name"));
                r.put("start_time", day + " 00:00:00");
                r.put("end_time", day + " 23:59:59");
                for (String k : new String[]{"over_order", "over_total", "repeal_order", "repeal_total", "over_fee", "money"}) {
                    r.put(k, "0");
                }
                records.put(day + team.getString("team_id"), r);
            }
            String prefix = status == 6 ? "over_" : "repeal_";
            r.put(prefix + "order", String.valueOf(r.getIntValue(prefix + "order") + 1));
            r.put(prefix + "total", money(r.getDoubleValue(prefix + "total") + o.getDoubleValue("order_price")));
            if (status == 6) {
                r.put("over_fee", money(r.getDoubleValue("over_fee") + o.getDoubleValue("merchant_pay_fee")));
                r.put("money", money(r.getDoubleValue("money") + ("2".equals(o.getString("pay_type")) ? o.getDoubleValue("merchant_pay_fee") : 0)));
            }
        }
        return StubServer.ok(new JSONObject(true).fluentPut("list", page(new ArrayList<>(records.values()), req.num("page", 1), 10)));
    }

    /**
     * /stub/platform/order?merchant_id=&order_from=&customer_name=&customer_tel=&customer_address=&customer_tag=
     * &order_price=&pay_status=&order_content=&order_note=&order_mark=&order_no=&over_time=: an order another
     * platform pushes to the merchant, from the merchant's shop, due at over_time as the app writes it ("今天14:20")
     * or in 45 minutes; it waits (team_id "0") until the merchant hands it to a team.
     */
    static JSONObject platformOrder(Store st, Req req) {
        JSONObject m = st.find("merchants", "id", req.str("merchant_id"));
        if (m == null || !req.str("customer_tag").matches("-?[\\d.]+,-?[\\d.]+")) {
            return StubServer.fail("没有该商户或收货坐标");
        }
        req.params.put("get_name", m.getString("merchant_name"));
        req.params.put("get_tel", m.getString("tel"));
        req.params.put("get_address", m.getString("address"));
        req.params.put("get_tag", m.getString("tag"));
        req.params.put("order_from", req.str("order_from").isEmpty() ? "美团外卖" : req.str("order_from"));
        JSONObject o = OrderApi.newOrder(st, req, m, "1", "0");
        o.put("platform", o.getString("order_from"));
        OrderApi.log(o, "平台订单已接收", o.getString("order_from") + "，等待商户发往配送");
        return StubServer.ok(oldView(st, o));
    }

    // ---- teams, funds, feedback ----

    /**
     * The merchant's teams, each with its groups and couriers (couriers as user_id/user_name); payment_type and
     * need_input are those of the current team (see Store), absent with none.
     */
    static JSONObject teams(Store st, JSONObject merchant) {
        JSONArray list = new JSONArray();
        for (JSONObject team : merchantTeams(st, merchant)) {
            JSONObject t = new JSONObject(true);
            t.put("team_id", team.getString("team_id"));
            t.put("team_name", team.getString("team_name"));
            t.put("group", team.getJSONArray("groups"));
            t.put("courier", members(team));
            list.add(t);
        }
        JSONObject current = AccountApi.currentTeam(st, merchant);
        JSONObject data = new JSONObject(true);
        for (String k : new String[]{"payment_type", "need_input"}) {
            data.put(k, current == null ? null : current.getString(k));
        }
        data.put("list", list);
        return StubServer.ok(data);
    }

    /** A team's couriers as user_id/user_name. */
    static JSONArray members(JSONObject team) {
        JSONArray couriers = new JSONArray();
        for (Object o : team.getJSONArray("couriers")) {
            JSONObject c = (JSONObject) o;
            couriers.add(new JSONObject(true).fluentPut("user_id", c.getString("courier_id")).fluentPut("user_name", c.getString("courier_name")));
        }
        return couriers;
    }

    static List<JSONObject> merchantTeams(Store st, JSONObject merchant) {
        List<JSONObject> teams = new ArrayList<>();
        for (Object id : merchant.getJSONArray("team_ids")) {
            teams.add(st.find("teams", "team_id", id));
        }
        return teams;
    }

    /** All teams, nearest to the merchant first, ten a page; connected "1" for the merchant's own. */
    static JSONObject nearTeams(Store st, Req req) {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : st.seed.getJSONArray("teams")) {
            all.add((JSONObject) o);
        }
        String tag = req.merchant.getString("tag");
        all.sort((a, b) -> Double.compare(OrderApi.km(tag, a.getString("tag")), OrderApi.km(tag, b.getString("tag"))));
        JSONArray list = new JSONArray();
        for (JSONObject team : page(all, req.num("page", 1), 10)) {
            String id = team.getString("team_id");
            int merchants = 0;
            for (Object m : st.seed.getJSONArray("merchants")) {
                merchants += ((JSONObject) m).getJSONArray("team_ids").contains(id) ? 1 : 0;
            }
            JSONObject t = new JSONObject(true);
            t.put("team_id", id);
            t.put("team_name", team.getString("team_name"));
            t.put("photo", "");
            t.put("merchant_count", merchants);
            t.put("courier_count", team.getJSONArray("couriers").size());
            t.put("address", team.getString("address"));
            t.put("connected", req.merchant.getJSONArray("team_ids").contains(id) ? "1" : "0");
            list.add(t);
        }
        return StubServer.ok(new JSONObject(true).fluentPut("list", list));
    }

    /** A request to cooperate with a team (type 2, object_id the team id), kept until the team answers. */
    static JSONObject connect(Store st, Req req) {
        String teamId = req.str("object_id");
        if (!"2".equals(req.str("type")) || st.find("teams", "team_id", teamId) == null) {
            return StubServer.fail("团队不存在");
        }
        if (req.merchant.getJSONArray("team_ids").contains(teamId)) {
            return StubServer.fail("已是合作团队");
        }
        for (Object o : st.connects) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("merchant_id") == req.merchant.getIntValue("id") && teamId.equals(c.getString("team_id"))) {
                return StubServer.fail("已发送过合作申请，请等待团队处理");
            }
        }
        st.connects.add(new JSONObject(true).fluentPut("merchant_id", req.merchant.getIntValue("id"))
                .fluentPut("team_id", teamId).fluentPut("create_time", time(now())));
        return StubServer.ok("");
    }

    static JSONObject feedback(Store st, Req req) {
        if (req.str("content").trim().isEmpty()) {
            return StubServer.fail("请填写反馈内容");
        }
        st.feedbacks.add(new JSONObject(true).fluentPut("merchant_id", req.merchant.getIntValue("id"))
                .fluentPut("content", req.str("content")).fluentPut("tel", req.str("tel")).fluentPut("create_time", time(now())));
        return StubServer.ok("");
    }

    /** The merchant's teams with the reserve fund balance held at each, fifteen a page. */
    static JSONObject fundTeams(Store st, Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject team : page(merchantTeams(st, req.merchant), req.num("page", 1), 15)) {
            JSONObject t = new JSONObject(true);
            t.put("team_id", team.getString("team_id"));
            t.put("team_name", team.getString("team_name"));
            t.put("balance", money(fundSum(fundLogs(st, req.merchant, team.getString("team_id")), null)));
            t.put("pay_type_desc", team.getString("pay_type_desc"));
            t.put("pay_rule_desc", team.getString("pay_rule_desc"));
            list.add(t);
        }
        return StubServer.ok(new JSONObject(true).fluentPut("list", list));
    }

    static JSONObject fundStat(Store st, Req req) {
        JSONArray logs = fundLogs(st, req.merchant, req.str("team_id"));
        JSONObject data = new JSONObject(true);
        data.put("balance", money(fundSum(logs, null)));
        data.put("all_pay", money(fundSum(logs, "1")));
        data.put("back_pay", money(Math.abs(fundSum(logs, "2"))));
        data.put("all_repeal", fundCount(logs, "3"));
        data.put("all_repeal_money", money(fundSum(logs, "3")));
        data.put("all_send", fundCount(logs, "4"));
        data.put("all_send_money", money(Math.abs(fundSum(logs, "4"))));
        return StubServer.ok(data);
    }

    /** One team's fund log, newest first, filtered by type and time, fifteen a page. */
    static JSONObject fundLogList(Store st, Req req) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : fundLogs(st, req.merchant, req.str("team_id"))) {
            JSONObject log = (JSONObject) o;
            String time = log.getString("create_time");
            if ((req.str("type").isEmpty() || req.str("type").equals(log.getString("type")))
                    && (req.str("start_time").isEmpty() || time.compareTo(padded(req.str("start_time"))) >= 0)
                    && (req.str("end_time").isEmpty() || time.compareTo(padded(req.str("end_time"))) <= 0)) {
                found.add(0, log);
            }
        }
        return StubServer.ok(new JSONObject(true).fluentPut("list", page(found, req.num("page", 1), 15)));
    }

    /**
     * The merchant's fund log at a team. A team of the merchant starts it with the team's seed fund_logs;
     * dispatching with stored value and cancelling add to it.
     */
    static JSONArray fundLogs(Store st, JSONObject merchant, String teamId) {
        return st.fundLogs.computeIfAbsent(merchant.getIntValue("id") + ":" + teamId, key -> {
            JSONArray logs = new JSONArray();
            if (merchant.getJSONArray("team_ids").contains(teamId)) {
                for (Object o : st.find("teams", "team_id", teamId).getJSONArray("fund_logs")) {
                    JSONObject l = (JSONObject) o;
                    logs.add(fundLog(l.getString("type"), l.getDoubleValue("money"), l.getString("backups"), daysAgo(l.getIntValue("days_ago"))));
                }
            }
            return logs;
        });
    }

    static JSONObject fundLog(String type, double money, String backups, String time) {
        return new JSONObject(true).fluentPut("type", type).fluentPut("money", money(money))
                .fluentPut("backups", backups).fluentPut("create_time", time);
    }

    static double fundSum(JSONArray logs, String type) {
        double sum = 0;
        for (Object o : logs) {
            JSONObject log = (JSONObject) o;
            sum += type == null || type.equals(log.getString("type")) ? log.getDoubleValue("money") : 0;
        }
        return sum;
    }

    static int fundCount(JSONArray logs, String type) {
        int n = 0;
        for (Object o : logs) {
            n += type.equals(((JSONObject) o).getString("type")) ? 1 : 0;
        }
        return n;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    static String daysAgo(int days) {
        return time(now() - days * 86400L).substring(0, 10) + " 10:00:00";
    }

    /** A time the app sends without leading zeros ("2025-3-1 00:00:00") as the log's times are written. */
    static String padded(String time) {
        try {
            return time(new SimpleDateFormat("yyyy-M-d H:m:s").parse(time).getTime() / 1000);
        } catch (java.text.ParseException e) {
            return time;
        }
    }
}
