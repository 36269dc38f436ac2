/*
 * Checks that SpringCloudGracefulShutdown sends an offline notice, carrying this server's IP, to a
 * recorded caller. A local JDK HttpServer plays that caller. It also checks that isOffline honours
 * the remote-address expire time and the offline-enable flag. The flag is switched by reflection
 * and turned off again in finally, and the server stopped.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown.sc;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceConfig;
import com.navercorp.pinpoint.bootstrap.plugin.micro.service.MicroServiceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SpringCloudGracefulShutdownTest {

    /**
     * Writes the static config field by reflection.
     */
    private static void setOfflineEnable(boolean enable) throws Exception {
        // The agent sets this at start-up (profiler.micro.service.spring.cloud.offline.enable).
        Field field = MicroServiceConfig.class.getDeclaredField("SPRING_CLOUD_OFFLINE_ENABLE");
        field.setAccessible(true);
        field.set(null, enable);
    }

    @Test
    public void sendsOfflineNoticeToRecentCallers() throws Exception {
        // The handler runs on the server's thread, so queries uses a thread-safe list.
        final List<String> queries = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 55199), 0);
        server.createContext("/health", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Records only the query string, which carries the notice's parameters.
                queries.add(exchange.getRequestURI().getQuery());
                byte[] body = "ok".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            setOfflineEnable(true);
            MicroServiceUtil.setSpringCloudServerIp("10.1.2.3");
            // The one recorded caller gets exactly one request with action=offline and the server
            // IP. gracefulShutdown returns that response body, "ok".
            SpringCloudGracefulShutdown.addRemoteIp("127.0.0.1");
            assertEquals("ok", SpringCloudGracefulShutdown.gracefulShutdown());
            assertEquals(1, queries.size());
            assertEquals("action=offline&serverIp=10.1.2.3", queries.get(0));

            // The map holds the time each IP was recorded. An entry older than the expire time
            // plus 1 s counts as not offline and is removed when checked.
            SpringCloudGracefulShutdown.offlineServerIp.put("10.9.9.9", System.currentTimeMillis());
            SpringCloudGracefulShutdown.offlineServerIp.put("10.8.8.8", System.currentTimeMillis() - MicroServiceConfig.getRemoteAddressExpireTime() - 1000);
            assertTrue(SpringCloudGracefulShutdown.isOffline("10.9.9.9"));
            assertFalse(SpringCloudGracefulShutdown.isOffline("10.8.8.8"));
            assertFalse(SpringCloudGracefulShutdown.offlineServerIp.containsKey("10.8.8.8"));

            // With the flag off, gracefulShutdown returns "enable false", and even a fresh entry
            // is not offline.
            setOfflineEnable(false);
            assertEquals("enable false", SpringCloudGracefulShutdown.gracefulShutdown());
            assertFalse(SpringCloudGracefulShutdown.isOffline("10.9.9.9"));
        } finally {
            setOfflineEnable(false);
            server.stop(0);
        }
    }
}
