/*
 * Part of the stub backend (stubs/server): the state in memory, seeded from seed.json.
 * Shape of seed.json (ids of teams, groups, couriers and stations are strings, merchant ids ints):
 *   app: {version, des}                  newest app version for /api/app/checkUpdate
 *   areas: [{area_id, area_name, children: [...same, down to districts]}]   province > city > district
 *   price_rule: {start_distance, start_price, per_km_price}   km and yuan
 *   teams: [{team_id, team_name, tel, address, tag "lng,lat", open_focus "0"/"1",
 *            delivery_area: ["lng,lat", ...] (polygon), groups: [{group_id, group_name}],
 *            payment_type "1" settled afterwards / "2" from the reserve / "3" either, need_input "1" fees typed /
 *            "0" quoted, pay_type_desc, pay_rule_desc (the reserve's terms), fund_logs [{type, money, backups,
 *            days_ago}] (how each merchant's reserve fund log at the team starts),
 *            couriers: [{courier_id, courier_name, courier_tel, group_id, tag}]}]
 *   stations: [{site_id, site_name, site_address, site_tag}]
 *   merchants: [{id, tel, password, merchant_name, contact_tel, sex, photo, address, tag, province, city,
 *                area (area ids), state "0" open / "-1" closed, bind_wx, team_ids [team_id...] (first = current
 *                team), spread {spread_id, spread_name, spread_tel}, meituan null or {token, wmPoiId, acctId,
 *                shopName, expireTime, platType}}]
 *   center_orders: [{qr_id, merchant_id, suquence, title, tel, status "1" delivering / "2" at station /
 *                    "3" delivered, update_time, courier_id, site_id, record: [{title, info, create_time}]
 *                    newest first}]
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Store {
    /** The seed: areas, teams with their groups and couriers, the price rule, merchants, ... */
    public final JSONObject seed;
    /** Login tokens to merchant ids. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Captcha codes by vid, and SMS codes by tel + "/" + mess_type (AccountApi). */
    public final Map<String, String> captchas = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The merchants' orders, oldest first (fields: see OrderApi). */
    public final JSONArray orders = new JSONArray();
    /** Couriers' latest positions by courier_id: {latest_point "lng,lat", latest_time}. */
    public final JSONObject courierPoints = new JSONObject();
    /** Old main screen (OldUiApi): connect requests to teams and feedback, oldest first. */
    public final JSONArray connects = new JSONArray();
    public final JSONArray feedbacks = new JSONArray();
    /** Old main screen: reserve fund logs by "merchantId:teamId", oldest first, seeded on first use. */
    public final Map<String, JSONArray> fundLogs = new HashMap<>();
    /** Old main screen: ids of delivered cash orders whose money the merchant took back from the courier. */
    public final java.util.Set<String> agencyBack = new java.util.HashSet<>();

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            seed = JSON.parseObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/seed.json cannot be read", e);
        }
    }

    public JSONObject merchantByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) {
            return null;
        }
        for (Object m : seed.getJSONArray("merchants")) {
            if (((JSONObject) m).getIntValue("id") == id) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    /** The entry of seed list `list` whose `key` equals `value` (compared as text), or null. */
    public JSONObject find(String list, String key, Object value) {
        for (Object o : seed.getJSONArray(list)) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** One more than the largest integer `key` in seed list `list`. */
    public int nextId(String list, String key) {
        int max = 0;
        for (Object o : seed.getJSONArray(list)) {
            max = Math.max(max, ((JSONObject) o).getIntValue(key));
        }
        return max + 1;
    }

    /** The name of an area (province, city or district) by its id, "" if unknown. */
    public String areaName(String id) {
        return areaName(seed.getJSONArray("areas"), id);
    }

    private static String areaName(JSONArray areas, String id) {
        for (Object o : areas == null ? new JSONArray() : areas) {
            JSONObject a = (JSONObject) o;
            String name = id.equals(a.getString("area_id")) ? a.getString("area_name") : areaName(a.getJSONArray("children"), id);
            if (!name.isEmpty()) {
                return name;
            }
        }
        return "";
    }
}
