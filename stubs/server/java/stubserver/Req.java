/* Part of the stub backend (stubs/server): one parsed request. */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> headers = new HashMap<>();
    /** The logged-in merchant, for endpoints registered with StubServer.authed. */
    public JSONObject merchant;

    Req(HttpExchange ex, byte[] body) {
        path = ex.getRequestURI().getPath();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        StubServer.parseQuery(ex.getRequestURI().getRawQuery(), params);
        StubServer.parseQuery(new String(body, StandardCharsets.UTF_8), params);
    }

    /** The login token: the Bearer header, else a token parameter. */
    public String token() {
        String auth = headers.get("authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            return auth.substring(7).trim();
        }
        return params.get("token");
    }

    public String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    public int num(String key, int def) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double dbl(String key, double def) {
        try {
            return Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
