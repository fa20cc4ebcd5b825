/* Part of the stub backend (stubs/server): one parsed request. */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
  public final String method;
  public final String path;
  public final Map<String, String> params = new HashMap<>();
  public final Map<String, byte[]> files = new HashMap<>();
  public final Map<String, String> headers = new HashMap<>();
  /** The logged-in merchant, for endpoints registered with StubServer.authed. */
  public JSONObject merchant;

  Req(HttpExchange ex, byte[] body) {
    method = ex.getRequestMethod();
    path = ex.getRequestURI().getPath();
    ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
    StubServer.parseQuery(ex.getRequestURI().getRawQuery(), params);
    String type = headers.getOrDefault("content-type", "");
    if (type.startsWith("multipart/form-data")) {
      parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
    } else if (body.length > 0) {
      StubServer.parseQuery(new String(body, StandardCharsets.UTF_8), params);
    }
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

  private void parseMultipart(byte[] body, String boundary) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split("--" + boundary)) {
      int head = part.indexOf("\r\n\r\n");
      if (head < 0) {
        continue;
      }
      String disp = part.substring(0, head);
      String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
      String name = between(disp, "name=\"");
      if (name == null) {
        continue;
      }
      if (disp.contains("filename=\"")) {
        files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
      } else {
        params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
      }
    }
  }

  private static String between(String s, String start) {
    int i = s.indexOf(start);
    return i < 0 ? null : s.substring(i + start.length(), s.indexOf('"', i + start.length()));
  }
}
