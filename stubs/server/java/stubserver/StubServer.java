/*
 * Stand-in for the delivery service's backend, which cannot be had here: a small HTTP server on this
 * machine with its state in memory, seeded from stubs/server/seed.json. Only the paths of the app's
 * addresses matter (the app sends every request here when the system property runfast.server is set).
 * Replies are {code, message, data}, code 200 on success; a request without a known login token is
 * refused with data "relogin".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    /** One endpoint: computes the reply (a JSONObject, or byte[] sent as it is) from the request. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> authed = new HashMap<>();
    public final Store store;

    private StubServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        OrderApi.register(this);
        MerchantApi.register(this);
        OldUiApi.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + s.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** An endpoint anyone may call. Paths match without regard to case. */
    public void open(String path, Handler h) {
        open.put(path.toLowerCase(Locale.ROOT), h);
    }

    /** An endpoint for a logged-in merchant: req.merchant is that merchant. */
    public void authed(String path, Handler h) {
        authed.put(path.toLowerCase(Locale.ROOT), h);
    }

    public static JSONObject ok(Object data) {
        return reply(200, "成功", data);
    }

    public static JSONObject fail(String message) {
        return reply(400, message, "");
    }

    public static JSONObject reply(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        o.put("data", data);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req req = new Req(ex, readAll(ex.getRequestBody()));
            String key = req.path.toLowerCase(Locale.ROOT);
            Handler h = open.get(key);
            if (h == null && authed.containsKey(key)) {
                synchronized (store) {
                    req.merchant = store.merchantByToken(req.token());
                }
                h = req.merchant == null ? r -> reply(401, "请重新登录", "relogin") : authed.get(key);
            }
            if (h == null) {
                out = reply(404, "no such path: " + req.path, "");
            } else {
                synchronized (store) {
                    out = h.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(500, String.valueOf(e), "");
        }
        byte[] body;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            body = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v); // a raw body that is not URL-encoded (HttpGetUtils sends it so)
            }
        }
    }
}
