/* Stand-in for the passport back-end server (notice box and customer-service window endpoints), not rebuilt:
 * a plain HTTPS server on 127.0.0.2:443 that answers from the data file stubs/passport.json, keyed by game id. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportServer {
    static final String BASE = "https://passport.vendor.example";
    static final String NOTICE = "/sdkv2/sdk_notify_box/notice/";

    public static HttpsServer start(String dataFile, String keyStore, String password) throws Exception {
        JSONObject games = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(PayServer.ssl(keyStore, password)));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            try {
                JSONObject game = games.optJSONObject(q.getOrDefault("game_id", ""));
                JSONObject data = game == null ? null : answer(game, path, q);
                reply(exchange, data == null ? new JSONObject().put("result", 1).put("msg", "unknown game or path")
                        : new JSONObject().put("result", 0).put("data", data));
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static JSONObject answer(JSONObject game, String path, Map<String, String> q) throws Exception {
        String gameId = q.get("game_id");
        if (path.equals("/sdkv2/sdk_notify_box/get_config")) {
            JSONObject data = new JSONObject().put("retry_time", game.getLong("retry_time"));
            for (String type : new String[]{"level", "login", "recharge"}) {
                JSONArray items = game.optJSONArray(type);
                if (items == null) continue;
                JSONArray list = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    list.put(new JSONObject(items.getJSONObject(i).toString())
                            .put("url", BASE + NOTICE + gameId + "/" + type + "/" + i));
                }
                data.put(type, list);
            }
            return data;
        }
        if (path.startsWith(NOTICE + gameId + "/")) {
            String[] typeAndIndex = path.substring((NOTICE + gameId + "/").length()).split("/");
            JSONObject item = game.getJSONArray(typeAndIndex[0]).getJSONObject(Integer.parseInt(typeAndIndex[1]));
            String who = "role_id=" + q.get("role_id") + "&level=" + q.get("level")
                    + "&username=" + q.get("username") + "&openuid=" + q.get("openuid");
            JSONObject data = new JSONObject().put("retry", item.optInt("retry", 1));
            return item.optBoolean("html") ? data.put("html", "<p>" + typeAndIndex[0] + " notice: " + who + "</p>")
                    : data.put("url", BASE + "/notice/" + typeAndIndex[0] + "?" + who);
        }
        if (path.equals("/sdkv2/kefu_window_v2/get_config")) {
            return game.getJSONObject("kefu");
        }
        if (path.equals("/sdkv2/kefu_window_v2/get_status")) {
            return new JSONObject().put("url", BASE + "/kefu?type=" + q.get("type") + "&game_id=" + gameId
                    + "&uid=" + q.get("uid") + "&username=" + q.get("username"));
        }
        return null;
    }

    /** Decodes a query string or form body. */
    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
