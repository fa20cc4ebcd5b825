/* Part of the stub backend (stubs/server): the state in memory, seeded from seed.json. */
package stubserver;

import com.alibaba.fastjson.JSON;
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
}
