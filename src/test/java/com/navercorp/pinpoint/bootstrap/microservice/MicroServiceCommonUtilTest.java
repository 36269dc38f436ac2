/*
 * Tests MicroServiceConfig and MicroServiceCommonUtil, which hold settings and ids in static
 * state. Tests that need fresh statics load the classes through an isolated class loader and call
 * them by reflection. The meta server is a local HttpServer whose handler answers each path with
 * 'local-' plus the path's last segment. Other tests cover the MSE pro flag, parameter type names
 * taken from a method's generic signature, and stripping the query from a URL.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

import com.navercorp.pinpoint.bootstrap.config.DiamondProfilerConfig;
import com.navercorp.pinpoint.common.arms.util.logger.ArmsApmConstants;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MicroServiceCommonUtilTest {

    /**
     * Two overloads of greet force parameterTypes to pick the one whose raw parameter classes
     * match.
     */
    interface Greeter {
        void greet(List<String> names, int times, String[] tags);

        void greet(String name);
    }

    /**
     * MicroServiceConfig reads its settings and MicroServiceCommonUtil caches the ids once per
     * class, so each run loads copies of its own.
     */
    private static ClassLoader freshLoader() throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        // A null parent delegates only to the bootstrap loader, so classes on the class path are
        // defined again with fresh statics rather than taken from the application loader.
        return new URLClassLoader(urls.toArray(new URL[0]), null);
    }

    @Test
    public void settingsComeFromSystemPropertiesAndIdsFromTheLocalMetaServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latest/meta-data/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Answers, for example, /latest/meta-data/region-id with the body 'local-region-id'.
            byte[] body = ("local-" + path.substring(path.lastIndexOf('/') + 1)).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String metaServer = "127.0.0.1:" + server.getAddress().getPort();
        // The properties are set before the fresh load, so the newly loaded config class sees
        // them.
        System.setProperty(MicroServiceConfig.MICRO_SERVICE_ALIBABA_CLOUD_META_SERVER, metaServer);
        System.setProperty("profiler.micro.service.canary.enable", "true");
        System.setProperty("profiler.micro.service.http.server.port", "not-a-port");
        try {
            Class<?> config = freshLoader().loadClass(MicroServiceConfig.class.getName());
            assertEquals(true, config.getMethod("isCanaryEnable").invoke(null));
            // 'not-a-port' is not a number, and the test expects port 54199 instead.
            assertEquals(54199, config.getMethod("getHttpServerPort").invoke(null));
            assertEquals("local-region-id", config.getMethod("getRegionId").invoke(null));
            assertEquals("local-vpc-id", config.getMethod("getVpcId").invoke(null));
            assertEquals("local-zone-id", config.getMethod("getCurrentAvailableZone", String.class).invoke(null, metaServer));
        } finally {
            // Cleanup sits in finally so the server and the system properties do not leak into
            // other tests.
            server.stop(0);
            System.clearProperty(MicroServiceConfig.MICRO_SERVICE_ALIBABA_CLOUD_META_SERVER);
            System.clearProperty("profiler.micro.service.canary.enable");
            System.clearProperty("profiler.micro.service.http.server.port");
        }
        String path = System.getenv("PATH");
        // PATH is expected to come from the environment, and a name set nowhere returns the given
        // default.
        assertEquals(path, MicroServiceCommonUtil.getSystemParameter("PATH", "fallback"));
        assertEquals("fallback", MicroServiceCommonUtil.getSystemParameter("micro.service.test.unset", "fallback"));
    }

    @Test
    public void identityFollowsTheAgentConstants() throws Exception {
        ClassLoader loader = freshLoader();
        // The constants and DiamondProfilerConfig are loaded through the same fresh loader, so the
        // util class from that loader sees these field values.
        Class<?> constants = loader.loadClass(ArmsApmConstants.class.getName());
        constants.getField("mode").set(null, "MSC");
        constants.getField("mscAppId").set(null, "app-1");
        constants.getField("mscLicenseKey").set(null, "license-1");
        Properties config = new Properties();
        config.setProperty("profiler.acm.region.id", "cn-test");
        loader.loadClass(DiamondProfilerConfig.class.getName()).getConstructor(Properties.class, String.class).newInstance(config, "agent.config");
        Class<?> util = loader.loadClass(MicroServiceCommonUtil.class.getName());
        assertEquals("app-1", util.getMethod("getAppId").invoke(null));
        assertEquals("license-1", util.getMethod("getTenantId").invoke(null));
        assertEquals("cn-test", util.getMethod("getRegion").invoke(null));
        // In MSC mode the agent mode is reported as 'edasmsc'. After the field is changed, EDAS
        // comes back as set, which shows the mode is read on each call.
        assertEquals("edasmsc", util.getMethod("getAgentMode").invoke(null));
        constants.getField("mode").set(null, "EDAS");
        assertEquals("EDAS", util.getMethod("getAgentMode").invoke(null));
    }

    @Test
    public void proEditionOnlyWithVersionOne() {
        // No account and version 0 both mean not pro, and version 1 means pro. The account is
        // reset to null at the end because it is static state.
        MicroServiceCommonUtil.setMscAccount(null);
        assertFalse(MicroServiceCommonUtil.isMseProVersion());
        MscAccount account = new MscAccount();
        account.setVersion(0);
        MicroServiceCommonUtil.setMscAccount(account);
        assertFalse(MicroServiceCommonUtil.isMseProVersion());
        account.setVersion(1);
        assertTrue(MicroServiceCommonUtil.isMseProVersion());
        MicroServiceCommonUtil.setMscAccount(null);
    }

    @Test
    public void parameterTypesAndUrlWithoutParameters() throws Exception {
        // Generic parameters keep their type arguments and arrays use the JVM name; classes that
        // match no overload give null.
        assertArrayEquals(new String[]{"java.util.List<java.lang.String>", "int", "[Ljava.lang.String;"},
                MicroServiceCommonUtil.parameterTypes("greet", Greeter.class, new Class[]{List.class, int.class, String[].class}));
        assertNull(MicroServiceCommonUtil.parameterTypes("greet", Greeter.class, new Class[]{int.class}));
        // The query is removed and the fragment is kept.
        assertEquals("http://host:8080/a/b#top", MicroServiceCommonUtil.getUrlWithoutParameters("http://host:8080/a/b?x=1&y=2#top"));
    }
}
