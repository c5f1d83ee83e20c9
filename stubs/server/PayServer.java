/* Stand-in for the pay servers (pay.first.example and pay.second.example, POST /api/orderStatus), not rebuilt:
 * a plain HTTPS server on 127.0.0.1:443. It is a billing stand-in: no money moves, so every order is unpaid. */
package server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PayServer {

    /** Payment status of an order: 1 paid, 0 unpaid. */
    protected int status(String orderId, String gameId) {
        return 0;
    }

    /** TLS with the self-signed key pair in the given key store. */
    static SSLContext ssl(String keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public HttpsServer start(String keyStore, String password) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl(keyStore, password)));
        server.createContext("/api/orderStatus", exchange -> {
            Map<String, String> form = PassportServer.params(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String orderId = form.get("order_id");
            String gameId = form.get("game_id");
            try {
                PassportServer.reply(exchange, orderId == null || gameId == null
                        ? new JSONObject().put("result", 1).put("msg", "order_id and game_id are required")
                        : new JSONObject().put("result", 0)
                                .put("data", new JSONObject().put("status", status(orderId, gameId))));
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
