package server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Starts the back-end stand-ins once per JVM; orders in PAID are answered as paid (tests only). */
public class StubServers {
    public static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        PassportServer.start("stubs/passport.json", "target/stub.jks", "changeit");
        new PayServer() {
            @Override
            protected int status(String orderId, String gameId) {
                return PAID.contains(orderId) ? 1 : 0;
            }
        }.start("target/stub.jks", "changeit");
        started = true;
    }
}
