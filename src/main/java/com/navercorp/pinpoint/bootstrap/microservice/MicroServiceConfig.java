/*
 * Holds process-wide settings for the micro-service agent features as static fields and exposes
 * them through static getters and a few setters. The fields are filled once, when the class
 * initializes, by reading named system parameters through MicroServiceCommonUtil. Each read passes
 * the field's current value, or a fixed string, as the default and sits in its own try/catch, so
 * an unparsable number leaves the earlier value in place. A Boolean that is anything other than
 * "true" reads as false. Reads run in textual order, so broad switches such as mse.enable and
 * graceful rolling seed fields that later, more specific keys can still override. Zone, region and
 * VPC ids are fetched lazily from a metadata HTTP endpoint and cached back into the same static
 * fields.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

import com.navercorp.pinpoint.bootstrap.microservice.util.HttpGet;
import com.navercorp.pinpoint.bootstrap.plugin.micro.service.MicroServiceUtil;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

public class MicroServiceConfig {

    /**
     * The command names are public, static and not final, so any code can reassign them, and
     * readers see whatever value was stored last.
     */
    public static String MICRO_SERVICE_QOS_COMMAND_OFFLINE = "offline";

    public static String MICRO_SERVICE_QOS_COMMAND_ONLINE = "online";

    public static String MICRO_SERVICE_QOS_COMMAND_RE_REGISTER = "re-register";

    public static String MICRO_SERVICE_QOS_COMMAND_META_DATA = "metadata";

    public static String MICRO_SERVICE_QOS_COMMAND_AGENT_INFO = "agentInfo";

    public static String MICRO_SERVICE_QOS_COMMAND_ONLINE_STATUS = "status";

    public static String MICRO_SERVICE_QOS_COMMAND_REGISTRY = "registry";

    public static String MICRO_SERVICE_QOS_COMMAND_HEALTH = "health";

    public static String MICRO_SERVICE_QOS_DUBBO_OFFLINE_COMMAND = "apache-dubbo-offline";

    public static String MICRO_SERVICE_QOS_DUBBO_ONLINE_COMMAND = "apache-dubbo-online";

    public static String MICRO_SERVICE_QOS_ONS_TAGS_COMMAND = "ons-tags";

    public static final String REMOTE_TIMESTAMP = "remote.timestamp";
    /**
     * Master switch read from mse.enable. This class only uses it in the static block, where it
     * seeds the metadata report, HTTP server, warmup and canary flags before their own keys are
     * read. No getter exposes it.
     */
    private static boolean MSE_ENABLE = false;
    private static boolean MQ_GRAY_ENABLE = false;
    private static boolean MQ_SERVER_GRAY_ENABLE = true;
    private static boolean CANARY_ENABLE = false;
    /**
     * The static block overwrites this from profiler.micro.service.map.size with the literal
     * default "1000", so the initializer value matters only when that read throws.
     */
    private static int OUTLIER_MAP_MAX_SIZE = 1000;
    private static boolean HTTP_SERVER_ENABLE = false;
    private static boolean OPEN_HTTP_SERVER_ENABLE = false;
    private static int HTTP_SERVER_PORT = 54199;
    private static int OPEN_HTTP_SERVER_PORT = 55199;
    /**
     * Evaluates to 600,000, and may be replaced by
     * profiler.micro.service.http.server.port.renewal.time.
     */
    private static int PORT_FILE_RENEWAL_TIME = 10 * 60 * 1000;
    private static int REMOTE_ADDRESS_SIZE = 500;
    private static int REMOTE_ADDRESS_EXPIRE_TIME = 60000;
    private static boolean METADATA_REPORT_ENABLE = false;
    private static boolean AUTH_ENABLE = false;
    private static boolean MOCK_ENABLE = false;
    /**
     * Public and mutable with no getter. It is first copied from MSE_ENABLE and then re-read from
     * profiler.micro.service.warmup.enable, with that copy as the default.
     */
    public static boolean WARMUP_ENABLE = false;
    private static boolean ENVOY_XDS_ENABLE = false;
    private static boolean STORE_DUBBO_GENERIC_ENABLE = true;
    private static String ENVOY_XDS_SERVER = "";
    private static boolean CLASSLOADER_PARALLEL_ENABLE = false;
    /**
     * These public flags are assigned here only by the static block, and callers read the fields
     * directly.
     */
    public static boolean FIX_NACOS_REGISTRY_CACHEKEY_ERROR_ENABLE = false;
    public static boolean TAG_FILE_LISTENER_ENABLE = true;
    public static boolean REGISTRY_EMPTY_PUSH_REJECT_ENABLE = false;
    private static boolean SPRING_CLOUD_OFFLINE_ENABLE = false;
    private static int REQUEST_SPACE_WAITTIME = 1000;
    /**
     * Copies REQUEST_SPACE_WAITTIME's value (1000) once, at field initialization. Later changes to
     * REQUEST_SPACE_WAITTIME, from its key or from setRequestSpaceWaittime, do not flow into it.
     * Graceful rolling can raise it to 20000, and micro.service.shutdown.wait.time can override
     * it.
     */
    private static int SHUTDOWN_WAIT_TIME = REQUEST_SPACE_WAITTIME;
    private static boolean AUTO_WAIT = true;
    private static boolean REACTIVE_SHUTDOWN_ENABLE = true;
    private static int WAIT_TIME_DELTA = 500;
    private static boolean SHUTDOWN_SERVER_ENABLE = true;
    private static int STATE_ROUTER_THREAD_NUM = 10;
    /**
     * An empty string means unset. getRegionId and getVpcId then fall back to a fixed metadata
     * address.
     */
    private static String ALIBABA_CLOUD_META_SERVER = "";

    /**
     * Doubles as the cache for getCurrentAvailableZone. While it is null or empty the method
     * queries the metadata server, and any non-empty value is returned as is.
     */
    private static String ALIBABA_CLOUD_ZONE_ID = "";
    /**
     * Cache for getRegionId, with the same rule: an empty value triggers a fetch and a non-empty
     * one is returned.
     */
    private static String ALIBABA_CLOUD_REGION_ID = "";

    /**
     * Cache for getVpcId, following the same empty-means-fetch rule as the zone and region ids.
     */
    private static String ALIBABA_CLOUD_VPC_ID = "";
    public static boolean MSE_TAG_TRACE_ENABLE = false;

    public static boolean MSE_ROUTER_SELECT_ENABLE = true;

    private static boolean HEALTH_CHECK_ENABLE = false;
    private static boolean HTTP_CLIENT_ROUTE_ENABLE = false;
    private static boolean GRACEFUL_ROLLING_ENABLE = false;
    private static boolean SERVICE_LAZY_REGISTER = false;
    private static int SPRING_CLOUD_SHUTDOWN_TIME = 10000;
    /**
     * Has no initializer value. The static block sets it to REJECT before trying the configured
     * key, so it is only null if a caller later passes null to setAuthFailurePolicy.
     */
    private static String AUTH_FAILURE_POLICY;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes. The static block recomputes it from a parameter given
     * in megabytes.
     */
    private static int METADATA_LENGTH_MAX_SIZE = 20 * 1024 * 1024;
    private static int METADATA_METHOD_MAX_SIZE = 3000;
    private static int METADATA_LIST_MAX_SIZE = 1000;
    /**
     * Assigned only here and private, with no setter, so getDubboShutdownChannelMapMaxSize always
     * returns 5000.
     */
    private static int DUBBO_SHUTDOWN_CHANNEL_MAP_MAX_SIZE = 5000;

    /**
     * Likewise fixed at 5000, since no key, setter or other assignment touches it in this class.
     */
    private static int DUBBO_SHUTDOWN_EXCHANE_SERVER_MAP_MAX_SIZE = 5000;

    private static int ALIBABA_DUBBO_CLIENT_CHANEL_CLOSE_WAIT = 5000;

    private static int READINESS_WAIT_TIME = 5000;

    private static int READINESS_NO_REGISTER_MAX_WAIT_TIME = 15000;
    private static int MSE_METRICS_BATCH_MAX_SIZE = 10000;

    private static int MSE_DUBBO_CHANNEL_TRACE_MAP_MAX_SIZE = 1000;

    private static boolean MSE_DUBBO_TRACE_ENBALE = true;

    /**
     * Stays null until setSwimmingTagList is called. The getter hands back the stored reference
     * itself.
     */
    private static List<String> swimmingTagList = null;
    /**
     * Keeps every name in split order, including duplicates. classLoaderParallelMap receives the
     * same names but drops duplicates.
     */
    public static List<String> CLASSLOADER_PARALLEL_CHILD_APPCLASSLOADER = new ArrayList<String>();

    /**
     * Passed to String.split, which treats it as a regular expression. A semicolon has no special
     * meaning there, so it splits literally.
     */
    private static final String CLASSLOADER_SPLIT_TAG = ";";

    public final static String APP_ID = "__micro.service.app.id__";
    public static final String ALLOW = "allow";
    public static final String REJECT = "reject";

    public static final String MICRO_SERVICE_HEALTH_PATH = "/__mse__/readiness";
    public static final String CLASSLOADERS_PARALLER_CHEILD_APPCLASSLOADER_KEY = "profiler.micro.service.parallel.child.app.classloader";

    public final static String MICRO_SERVICE_SHUTDOWN_SERVER_ENABLE_KEY = "micro.service.shutdown.server.enable";

    public final static String MICRO_SERVICE_SHUTDOWN_WAIT_TIME_KEY = "micro.service.shutdown.wait.time";

    public final static String MICRO_SERVICE_SHUT_DOWN_ENDPOINT = "micro.service.shutdown.endpoint";
    public final static String MICRO_SERVICE_SHUT_DOWN_SERVICE_NAME = "micro.service.shutdown.service.name";
    public final static String MICRO_SERVICE_SHUT_DOWN_ENABLE = "micro.service.shutdown.enable";

    public static final String MICRO_SERVICE_ENVOY_XDS_ENABLE = "profile.micro.service.envoy.xds.enable";
    public static final String MICRO_SERVICE_TAG_FILE_LISTENER_ENABLE = "profile.micro.service.tagfile.listener.enable";
    public static final String MICRO_SERVICE_ENVOY_XDS_SERVER = "profile.micro.service.envoy.xds.server";
    public static final String MICRO_SERVICE_SHUT_DOWN_TAG = "micro.service.shutdown.tag";

    public static final String MICRO_SERVICE_SHUT_DOWN_AUTO_WAIT = "micro.service.shutdown.auto.wait";

    public static final String MICRO_SERVICE_SHUT_DOWN_WAIT_TIME_DELAT = "micro.service.shutdown.wait.time.delta";

    public static final String MICRO_SERVICE_ALIBABA_CLOUD_META_SERVER = "profile.micro.service.alibabacloud.meta.server";

    public static final String MICRO_SERVICE_ALIBABA_CLOUD_ZONE_ID = "profile.micro.service.alibabacloud.zone.id";
    public static final String MICRO_SERVICE_ALIBABA_CLOUD_REGION_ID = "profile.micro.service.alibabacloud.region.id";

    public static final String MICRO_SERVICE_ALIBABA_CLOUD_VPC_ID = "profile.micro.service.alibabacloud.vpc.id";


    public static final String MULTI_EUREKA_REGISTRY_ENABLE_KEY = "enable_multi_eureka";
    public static final String ADDITIONAL_EUREKA_ADDRESS_KEY = "additional_eureka_address";
    public static String additionalEurekaAddress = "";
    /**
     * These public fields are also exposed through getters. Assigning them directly or through the
     * static block gives the same result.
     */
    public static boolean enableMultiEureka = false;

    public static final String MULTI_NACOS_REGISTRY_ENABLE_KEY = "enable_multi_nacos";
    public static final String ADDITIONAL_NACOS_ADDRESS_KEY = "additional_nacos_address";
    public static final String ADDITIONAL_NACOS_NAMESPACE_KEY = "additional_nacos_namespace";
    public static final String ADDITIONAL_NACOS_PROPERTIES_KEY = "additional_nacos_properties";
    public static String additionalNacosAddress = "";
    public static String additionalNacosNamespace = "";
    /**
     * Starts as an empty HashMap. It is replaced by the parsed additional_nacos_properties value,
     * and stays empty if that parse throws. getAdditionalNacosProperties returns this same map, so
     * mutating it changes the shared configuration.
     */
    public static Map<String, String> additionalNacosProperties = new HashMap<>();
    public static boolean enableMultiNacos = false;

    /**
     * Volatile, so a list reference swapped in by one thread becomes visible to others. Both lists
     * start null and are not assigned anywhere in this class.
     */
    public static volatile List<String> TRANS_HEADERS = null;
    public static volatile List<String> SC_SUB_SERVICES = null;

    public static final String TRANS_HEADERS_KEY = "_mshd_";
    public static final String MSE_TAG_TRACE_ENABLE_KEY = "profiler.micro.service.tag.trace.enable";
    public static final String MSE_ROUTER_SELECTED_ENABLE_KEY = "profiler.micro.service.router.selected.enable";
    /**
     * A sorted, duplicate-free, thread-safe set holding the same class-loader names as
     * CLASSLOADER_PARALLEL_CHILD_APPCLASSLOADER.
     */
    public static volatile ConcurrentSkipListSet<String> classLoaderParallelMap = new ConcurrentSkipListSet<String>();

    static {
        // Boolean.parseBoolean never throws. The catch guards the parameter lookup, and a failure
        // keeps the field's initializer value.
        try {
            HTTP_CLIENT_ROUTE_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.http.route.enable", HTTP_CLIENT_ROUTE_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            MSE_DUBBO_TRACE_ENBALE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.dubbo.trace.enhance.enable", MSE_DUBBO_TRACE_ENBALE + ""));
        } catch (Exception e) {
        }

        try {
            FIX_NACOS_REGISTRY_CACHEKEY_ERROR_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.fix.nacos.registry.cachekey.error.enable", FIX_NACOS_REGISTRY_CACHEKEY_ERROR_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            REGISTRY_EMPTY_PUSH_REJECT_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.registry.empty.push.reject.enable", REGISTRY_EMPTY_PUSH_REJECT_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            SPRING_CLOUD_OFFLINE_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.spring.cloud.offline.enable", SPRING_CLOUD_OFFLINE_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            // Seeds four feature flags from the master switch. Each is read again later with its
            // current value as the default. For example, mse.enable=true with
            // metadata.report.enable=false ends with metadata reporting off, while warmup and
            // canary stay on unless their own keys say otherwise.
            MSE_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("mse.enable", MSE_ENABLE + ""));
            METADATA_REPORT_ENABLE = MSE_ENABLE;
            HTTP_SERVER_ENABLE = MSE_ENABLE;
            WARMUP_ENABLE = MSE_ENABLE;
            CANARY_ENABLE = MSE_ENABLE;
        } catch (Exception e) {
        }

        try {
            // Applies its overrides only when the result is true. Health check turns on, the
            // shutdown wait becomes 20000 and auto wait turns off. The readiness check, shutdown
            // wait time and auto-wait keys are read later using these values as defaults, so an
            // explicit key still wins.
            GRACEFUL_ROLLING_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("micro.service.graceful.rolling.enable", GRACEFUL_ROLLING_ENABLE + ""));
            if (GRACEFUL_ROLLING_ENABLE) {
                HEALTH_CHECK_ENABLE = GRACEFUL_ROLLING_ENABLE;
                SHUTDOWN_WAIT_TIME = 20000;
                AUTO_WAIT = false;
            }
        } catch (Exception e) {
        }

        // Unlike the other reads, this one has no try/catch, so any exception here propagates out
        // of class initialization. Example: "a;b;a" gives the list [a, b, a] and the set {a, b}.
        // An empty string splits into one empty element, which both collections then receive.
        String classLoadersParallelChildAppClassLoaderStr = MicroServiceCommonUtil.getSystemParameter(CLASSLOADERS_PARALLER_CHEILD_APPCLASSLOADER_KEY, "com.alibaba.fastjson.util.ASMClassLoader");
        for (String classLoaderName : classLoadersParallelChildAppClassLoaderStr.split(CLASSLOADER_SPLIT_TAG)) {
            CLASSLOADER_PARALLEL_CHILD_APPCLASSLOADER.add(classLoaderName);
            classLoaderParallelMap.add(classLoaderName);
        }

        try {
            REACTIVE_SHUTDOWN_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.reactive.shutdown.enable", REACTIVE_SHUTDOWN_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            // The parameter is in megabytes and defaults to the literal "20", giving 20,971,520
            // bytes. The product uses int arithmetic, so 2048 gives 2^31, which wraps to
            // Integer.MIN_VALUE without an exception. Text that is not a number keeps the
            // initializer value.
            METADATA_LENGTH_MAX_SIZE = 1024 * 1024 * Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.metadata.report.max.size", "20"));
        } catch (Exception e) {
        }

        try {
            READINESS_NO_REGISTER_MAX_WAIT_TIME = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.readiness.max.wait.time", READINESS_NO_REGISTER_MAX_WAIT_TIME + ""));
        } catch (Exception e) {
        }

        try {
            MSE_METRICS_BATCH_MAX_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.metrics.batch.max.size", MSE_METRICS_BATCH_MAX_SIZE + ""));
        } catch (Exception e) {
        }

        try {
            MSE_DUBBO_CHANNEL_TRACE_MAP_MAX_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.dubbo.channel.trace.map.max.size", MSE_DUBBO_CHANNEL_TRACE_MAP_MAX_SIZE + ""));
        } catch (Exception e) {
        }

        try {
            READINESS_WAIT_TIME = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.readiness.wait.time", READINESS_WAIT_TIME + ""));
        } catch (Exception e) {
        }

        try {
            // Uses the literal default "1000" rather than the current value. The same key is read
            // again further down with the same default, so the second read repeats this one.
            METADATA_LIST_MAX_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.metadata.list.max.size", "1000"));
        } catch (Exception e) {
        }

        try {
            STATE_ROUTER_THREAD_NUM = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.state.router.thread.num", "" + STATE_ROUTER_THREAD_NUM));
        } catch (Exception e) {
        }

        try {
            METADATA_METHOD_MAX_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.metadata.report.method.threshold", METADATA_METHOD_MAX_SIZE + ""));
        } catch (Exception e) {
        }

        try {
            // Repeats the earlier read of profiler.micro.service.metadata.list.max.size. The later
            // assignment is the one that sticks.
            METADATA_LIST_MAX_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.metadata.list.max.size", "1000"));
        } catch (Exception e) {
        }

        try {
            // The default here is the value copied from MSE_ENABLE, so the warmup key overrides
            // the master switch either way.
            WARMUP_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.warmup.enable", WARMUP_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            // The default is true when graceful rolling is on, and the initializer's false
            // otherwise.
            HEALTH_CHECK_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.readiness.check.enable", HEALTH_CHECK_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            WAIT_TIME_DELTA = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.shutdown.wait.time.delta", WAIT_TIME_DELTA + ""));
        } catch (Exception e) {
        }

        try {
            REMOTE_ADDRESS_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.shutdown.remote.address.size", REMOTE_ADDRESS_SIZE + ""));
        } catch (Exception e) {
        }

        try {
            REMOTE_ADDRESS_EXPIRE_TIME = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.shutdown.remote.address.expire.time", REMOTE_ADDRESS_EXPIRE_TIME + ""));
        } catch (Exception e) {
        }

        try {
            REQUEST_SPACE_WAITTIME = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.shutdown.request.space.wait.time", REQUEST_SPACE_WAITTIME + ""));
        } catch (Exception e) {
        }

        try {
            ALIBABA_DUBBO_CLIENT_CHANEL_CLOSE_WAIT = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.alibaba.dubbo.client.chanel.close.wait", ALIBABA_DUBBO_CLIENT_CHANEL_CLOSE_WAIT + ""));
        } catch (Exception e) {
        }

        try {
            // Overrides the value seeded from MSE_ENABLE. Setting the key to false disables canary
            // even when mse.enable is true.
            CANARY_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.canary.enable", CANARY_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            MOCK_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.mock.enable", MOCK_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            AUTH_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.auth.enable", AUTH_ENABLE + ""));
        } catch (Exception e) {
        }

        // Establishes REJECT as the policy used when the following lookup throws.
        AUTH_FAILURE_POLICY = REJECT;

        try {
            // Whatever string the parameter holds is stored as is, with no check that it equals
            // ALLOW or REJECT.
            AUTH_FAILURE_POLICY = MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.auth.default.pass", AUTH_FAILURE_POLICY);
        } catch (Exception e) {
        }
        try {
            OUTLIER_MAP_MAX_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.map.size", "1000"));
        } catch (Exception e) {
        }

        try {
            // HTTP_SERVER_ENABLE has three sources in order: MSE_ENABLE, this key, then
            // graceful.shutdown.enable, each using the previous result as its default. For
            // example, http.server.enable=true with graceful.shutdown.enable=false ends as false.
            HTTP_SERVER_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.http.server.enable", "" + HTTP_SERVER_ENABLE));
        } catch (Exception e) {
        }

        try {
            OPEN_HTTP_SERVER_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.open.http.server.enable", "" + OPEN_HTTP_SERVER_ENABLE));
        } catch (Exception e) {
        }

        try {
            HTTP_SERVER_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.graceful.shutdown.enable", "" + HTTP_SERVER_ENABLE));
        } catch (Exception e) {
        }

        try {
            // The literal default "54199" matches the initializer, so a missing key and a failed
            // parse both leave port 54199.
            HTTP_SERVER_PORT = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.http.server.port", "54199"));
        } catch (Exception e) {
        }

        try {
            OPEN_HTTP_SERVER_PORT = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.open.http.server.port", OPEN_HTTP_SERVER_PORT + ""));
        } catch (Exception e) {
        }

        try {
            // Overrides the value seeded from MSE_ENABLE.
            METADATA_REPORT_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.metadata.report.enable", METADATA_REPORT_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            // Boolean.valueOf is auto-unboxed and parses exactly as parseBoolean does, so only
            // "true", ignoring case, yields true.
            TAG_FILE_LISTENER_ENABLE = Boolean.valueOf(MicroServiceCommonUtil.getSystemParameter(MICRO_SERVICE_TAG_FILE_LISTENER_ENABLE, TAG_FILE_LISTENER_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            SPRING_CLOUD_SHUTDOWN_TIME = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.shutdown.time", SPRING_CLOUD_SHUTDOWN_TIME + ""));
        } catch (Exception e) {
        }

        try {
            // The default is 1000 from field initialization, or 20000 when graceful rolling is on.
            SHUTDOWN_WAIT_TIME = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter(MICRO_SERVICE_SHUTDOWN_WAIT_TIME_KEY, SHUTDOWN_WAIT_TIME + ""));
        } catch (Exception e) {
        }

        try {
            // AUTO_WAIT is read from two keys in turn. The second,
            // profiler.micro.service.shutdown.auto.wait.enable, takes this result as its default
            // and wins when set.
            AUTO_WAIT = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(MICRO_SERVICE_SHUT_DOWN_AUTO_WAIT, AUTO_WAIT + ""));
        } catch (Exception e) {
        }

        try {
            AUTO_WAIT = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.shutdown.auto.wait.enable", AUTO_WAIT + ""));
        } catch (Exception e) {
        }

        try {
            SHUTDOWN_SERVER_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(MICRO_SERVICE_SHUTDOWN_SERVER_ENABLE_KEY, SHUTDOWN_SERVER_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            SERVICE_LAZY_REGISTER = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.lazy.export.enable", SERVICE_LAZY_REGISTER + ""));
        } catch (Exception e) {

        }

        try {
            PORT_FILE_RENEWAL_TIME = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter(
                    "profiler.micro.service.http.server.port.renewal.time", PORT_FILE_RENEWAL_TIME + ""));
        } catch (Exception e) {
        }

        try {
            // Defaults to the literal "false", not to the field's current value.
            ENVOY_XDS_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(
                    MICRO_SERVICE_ENVOY_XDS_ENABLE, "false"));
        } catch (Exception e) {
        }

        try {
            STORE_DUBBO_GENERIC_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(
                    "profiler.micro.service.dubbo.store.generic.enable", "" + STORE_DUBBO_GENERIC_ENABLE));
        } catch (Exception e) {
        }

        try {
            // Stores whatever the lookup returns with no default supplied. If the lookup throws,
            // the empty-string initializer remains.
            ENVOY_XDS_SERVER = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    MICRO_SERVICE_ENVOY_XDS_SERVER);
        } catch (Exception e) {
        }

        try {
            ALIBABA_CLOUD_META_SERVER = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    MICRO_SERVICE_ALIBABA_CLOUD_META_SERVER);
        } catch (Exception e) {
        }

        try {
            // A configured zone id makes getCurrentAvailableZone return immediately without any
            // HTTP request.
            ALIBABA_CLOUD_ZONE_ID = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    MICRO_SERVICE_ALIBABA_CLOUD_ZONE_ID);
        } catch (Exception e) {
        }

        try {
            ALIBABA_CLOUD_REGION_ID = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    MICRO_SERVICE_ALIBABA_CLOUD_REGION_ID);
        } catch (Exception e) {
        }
        try {
            ALIBABA_CLOUD_VPC_ID = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    MICRO_SERVICE_ALIBABA_CLOUD_VPC_ID);
        } catch (Exception e) {
        }

        try {
            CLASSLOADER_PARALLEL_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.classloader.parallel.enable", CLASSLOADER_PARALLEL_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            enableMultiEureka = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(
                    MULTI_EUREKA_REGISTRY_ENABLE_KEY, enableMultiEureka + ""));
        } catch (Exception e) {
        }

        try {
            additionalEurekaAddress = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    ADDITIONAL_EUREKA_ADDRESS_KEY);
        } catch (Exception e) {
        }

        try {
            enableMultiNacos = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(
                    MULTI_NACOS_REGISTRY_ENABLE_KEY, enableMultiNacos + ""));
        } catch (Exception e) {
        }

        try {
            additionalNacosAddress = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    ADDITIONAL_NACOS_ADDRESS_KEY);
        } catch (Exception e) {
        }
        try {
            additionalNacosNamespace = MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    ADDITIONAL_NACOS_NAMESPACE_KEY);
        } catch (Exception e) {
        }
        try {
            // The raw additional_nacos_properties string is turned into a map by
            // MicroServiceUtil.parseKeyValuePairs. An exception leaves the empty map in place.
            additionalNacosProperties = MicroServiceUtil.parseKeyValuePairs(MicroServiceCommonUtil.getSystemParameterWithoutDefaultValue(
                    ADDITIONAL_NACOS_PROPERTIES_KEY));
        } catch (Exception e) {
        }

        try {
            MSE_TAG_TRACE_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(MSE_TAG_TRACE_ENABLE_KEY, MSE_TAG_TRACE_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            MSE_ROUTER_SELECT_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(MSE_ROUTER_SELECTED_ENABLE_KEY, MSE_ROUTER_SELECT_ENABLE + ""));
        } catch (Exception e) {
        }

        try {
            // Both MQ gray defaults are literals that equal the initializer values.
            MQ_GRAY_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.mq.gray.enable", "false"));
        } catch (Exception e) {
        }

        try {
            MQ_SERVER_GRAY_ENABLE = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter("profiler.micro.service.mq.server.gray.enable", "true"));
        } catch (Exception e) {
        }
    }

    public static boolean isHttpClientRouteEnable() {
        return HTTP_CLIENT_ROUTE_ENABLE;
    }

    /**
     * Declared after the first static block. Static initializers run in textual order, so these
     * values are assigned after that block and before the second static block below reads them.
     */
    private static boolean NACOS_FIX_ENABLED = true;
    private static long NACOS_CACHE_EXPIRE_TIME = 1800000000000L;
    private static int NACOS_CACHE_MAX_SIZE = 10;

    private static final String NACOS_FIX_ENABLED_KEY = "profile.micro.service.nacos.fix.enabled";
    private static final String NACOS_CACHE_EXPIRE_TIME_KEY = "profile.micro.service.nacos.cache.expire.time";
    private static final String NACOS_CACHE_MAX_SIZE_KEY = "profile.micro.service.nacos.cache.max.size";

    public static boolean getNacosFixEnabled() {
        return NACOS_FIX_ENABLED;
    }

    public static long getNacosCacheExpireTime() {
        return NACOS_CACHE_EXPIRE_TIME;
    }

    public static int getNacosCacheMaxSize() {
        return NACOS_CACHE_MAX_SIZE;
    }

    static {
        // A second static initializer that runs after the first, following the same
        // swallow-and-keep-default pattern for the Nacos settings.
        try {
            NACOS_FIX_ENABLED = Boolean.parseBoolean(MicroServiceCommonUtil.getSystemParameter(NACOS_FIX_ENABLED_KEY, NACOS_FIX_ENABLED + ""));
        } catch (Exception e) {
        }

        try {
            // Long.parseLong accepts values beyond int range, which the default needs, since it
            // exceeds Integer.MAX_VALUE.
            NACOS_CACHE_EXPIRE_TIME = Long.parseLong(MicroServiceCommonUtil.getSystemParameter(NACOS_CACHE_EXPIRE_TIME_KEY, NACOS_CACHE_EXPIRE_TIME + ""));
        } catch (Exception e) {
        }

        try {
            NACOS_CACHE_MAX_SIZE = Integer.parseInt(MicroServiceCommonUtil.getSystemParameter(NACOS_CACHE_MAX_SIZE_KEY, NACOS_CACHE_MAX_SIZE + ""));
        } catch (Exception e) {
        }
    }

    public static boolean isClassloaderParallelEnable() {
        return CLASSLOADER_PARALLEL_ENABLE;
    }

    public static boolean isServiceLazyRegister() {
        return SERVICE_LAZY_REGISTER;
    }

    public static int getMetadataListMaxSize() {
        return METADATA_LIST_MAX_SIZE;
    }

    public static int getMetadataMethodMaxSize() {
        return METADATA_METHOD_MAX_SIZE;
    }

    /**
     * Replaces the value read at class initialization, with no range check, so zero or negative
     * values are stored as given.
     */
    public static void setMetadataListMaxSize(int metadataListMaxSize) {
        METADATA_LIST_MAX_SIZE = metadataListMaxSize;
    }

    public static int getMetadataLengthMaxSize() {
        return METADATA_LENGTH_MAX_SIZE;
    }

    /**
     * Takes bytes directly. The system parameter, by contrast, is given in megabytes and
     * multiplied by 1,048,576.
     */
    public static void setMetadataLengthMaxSize(int metadataLengthMaxSize) {
        METADATA_LENGTH_MAX_SIZE = metadataLengthMaxSize;
    }

    public static String getAuthFailurePolicy() {
        return AUTH_FAILURE_POLICY;
    }

    /**
     * Stores any string, including null or values other than ALLOW and REJECT.
     */
    public static void setAuthFailurePolicy(String authFailurePolicy) {
        AUTH_FAILURE_POLICY = authFailurePolicy;
    }

    /**
     * Returns SPRING_CLOUD_SHUTDOWN_TIME (default 10000, key
     * profiler.micro.service.shutdown.time), which is separate from getShutDownWaitTime.
     */
    public static int getShutDownTime() {
        return SPRING_CLOUD_SHUTDOWN_TIME;
    }

    public static boolean isAuthEnable() {
        return AUTH_ENABLE;
    }

    public static boolean isMockEnable() {
        return MOCK_ENABLE;
    }

    public static void setAuthEnable(boolean authEnable) {
        AUTH_ENABLE = authEnable;
    }

    public static boolean isCanaryEnable() {
        return CANARY_ENABLE;
    }

    public static boolean isTagFileListenerEnable() {
        return TAG_FILE_LISTENER_ENABLE;
    }

    /**
     * Overrides the value derived from MSE_ENABLE and the canary key for all later readers.
     */
    public static void setCanaryEnable(boolean canaryEnable) {
        CANARY_ENABLE = canaryEnable;
    }

    public static int getOutlierMapMaxSize() {
        return OUTLIER_MAP_MAX_SIZE;
    }

    /**
     * Returns the result of the three-step resolution in the static block, unless a setter has
     * changed it since.
     */
    public static boolean isHttpServerEnable() {
        return HTTP_SERVER_ENABLE;
    }

    public static int getHttpServerPort() {
        return HTTP_SERVER_PORT;
    }

    public static int getOpenHttpServerPort() {
        return OPEN_HTTP_SERVER_PORT;
    }

    public static boolean isMetadataReportEnable() {
        return METADATA_REPORT_ENABLE;
    }

    public static int getPortFileRenewalTime() {
        return PORT_FILE_RENEWAL_TIME;
    }

    public static boolean isEnvoyXdsEnable() {
        return ENVOY_XDS_ENABLE;
    }

    public static void setEnvoyXdsEnable(boolean envoyXdsEnable) {
        ENVOY_XDS_ENABLE = envoyXdsEnable;
    }

    public static String getEnvoyXdsServer() {
        return ENVOY_XDS_SERVER;
    }

    public static void setEnvoyXdsServer(String envoyXdsServer) {
        ENVOY_XDS_SERVER = envoyXdsServer;
    }

    /**
     * Returns 1000 by default, 20000 under graceful rolling, or the explicit shutdown wait key,
     * unless setShutDownWaitTime has replaced it.
     */
    public static int getShutDownWaitTime() {
        return SHUTDOWN_WAIT_TIME;
    }

    public static void setShutDownWaitTime(int shutDownWaitTime) {
        SHUTDOWN_WAIT_TIME = shutDownWaitTime;
    }

    public static boolean isAutoWait() {
        return AUTO_WAIT;
    }

    public static int getWaitTimeDelta() {
        return WAIT_TIME_DELTA;
    }

    public static String getAlibabaCloudMetaServer() {
        return ALIBABA_CLOUD_META_SERVER;
    }

    public static int getRequestSpaceWaittime() {
        return REQUEST_SPACE_WAITTIME;
    }

    /**
     * Changes only REQUEST_SPACE_WAITTIME. SHUTDOWN_WAIT_TIME copied its value once at
     * initialization and does not follow.
     */
    public static void setRequestSpaceWaittime(int requestSpaceWaittime) {
        REQUEST_SPACE_WAITTIME = requestSpaceWaittime;
    }

    public static void setWaitTimeDelta(int waitTimeDelta) {
        WAIT_TIME_DELTA = waitTimeDelta;
    }

    public static void setAutoWait(boolean autoWait) {
        AUTO_WAIT = autoWait;
    }

    public static boolean isShutdownServerEnable() {
        return SHUTDOWN_SERVER_ENABLE;
    }

    public static int getRemoteAddressSize() {
        return REMOTE_ADDRESS_SIZE;
    }

    public static int getRemoteAddressExpireTime() {
        return REMOTE_ADDRESS_EXPIRE_TIME;
    }

    public static boolean isHealthCheckEnable() {
        return HEALTH_CHECK_ENABLE;
    }

    public static boolean isReactiveShutdownEnable() {
        return REACTIVE_SHUTDOWN_ENABLE;
    }

    /**
     * Always 5000, since the backing field is private and assigned only at its declaration.
     */
    public static int getDubboShutdownChannelMapMaxSize() {
        return DUBBO_SHUTDOWN_CHANNEL_MAP_MAX_SIZE;
    }

    public static int getDubboShutdownExchaneServerMapMaxSize() {
        return DUBBO_SHUTDOWN_EXCHANE_SERVER_MAP_MAX_SIZE;
    }

    public static int getAlibabaDubboClientChanelCloseWait() {
        return ALIBABA_DUBBO_CLIENT_CHANEL_CLOSE_WAIT;
    }

    public static int getReadinessWaitTime() {
        return READINESS_WAIT_TIME;
    }

    public static int getReadinessNoRegisterMaxWaitTime() {
        return READINESS_NO_REGISTER_MAX_WAIT_TIME;
    }

    public static int getMseMetricsBatchMaxSize() {
        return MSE_METRICS_BATCH_MAX_SIZE;
    }

    public static boolean isOpenHttpServerEnable() {
        return OPEN_HTTP_SERVER_ENABLE;
    }

    /**
     * Overrides the value read from profiler.micro.service.open.http.server.enable.
     */
    public static void setIsOpenHttpServerEnable(boolean enable) {
        OPEN_HTTP_SERVER_ENABLE = enable;
    }

    public static int getStateRouterThreadNum() {
        return STATE_ROUTER_THREAD_NUM;
    }

    public static String getAdditionalEurekaAddress() {
        return additionalEurekaAddress;
    }

    public static boolean isEnableMultiEureka() {
        return enableMultiEureka;
    }

    public static String getAdditionalNacosAddress() {
        return additionalNacosAddress;
    }

    public static String getAdditionalNacosNamespace() {
        return additionalNacosNamespace;
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller are seen by every other
     * reader.
     */
    public static Map<String, String> getAdditionalNacosProperties() {
        return additionalNacosProperties;
    }

    public static boolean isEnableMultiNacos() {
        return enableMultiNacos;
    }

    public static boolean isMseTagTraceEnable() {
        return MSE_TAG_TRACE_ENABLE;
    }

    public static void setMseTagTraceEnable(boolean mseTagTraceEnable) {
        MSE_TAG_TRACE_ENABLE = mseTagTraceEnable;
    }

    public static boolean isMseRouterSelectEnable() {
        return MSE_ROUTER_SELECT_ENABLE;
    }

    public static boolean isStoreDubboGenericEnable() {
        return STORE_DUBBO_GENERIC_ENABLE;
    }

    public static int getMseDubboChannelTrezceMapMaxSize() {
        return MSE_DUBBO_CHANNEL_TRACE_MAP_MAX_SIZE;
    }

    public static boolean isMseDubboTraceEnbale() {
        return MSE_DUBBO_TRACE_ENBALE;
    }

    public static void setMseDubboTraceEnbale(boolean mseDubboTraceEnbale) {
        MSE_DUBBO_TRACE_ENBALE = mseDubboTraceEnbale;
    }

    /**
     * Returns null until setSwimmingTagList stores a list, and afterwards the same list object
     * that was passed in.
     */
    public static List<String> getSwimmingTagList() {
        return swimmingTagList;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show up through
     * getSwimmingTagList.
     */
    public static void setSwimmingTagList(List<String> swimmingTagList) {
        MicroServiceConfig.swimmingTagList = swimmingTagList;
    }

    public static boolean isSpringCloudOfflineEnable() {
        return SPRING_CLOUD_OFFLINE_ENABLE;
    }

    public static boolean isRegistryEmptyPushRejectEnable() {
        return REGISTRY_EMPTY_PUSH_REJECT_ENABLE;
    }

    /**
     * The result is cached in ALIBABA_CLOUD_ZONE_ID. Once it is non-empty, the metaServerAddress
     * argument is ignored on every later call. Example: if the first request with a given address
     * returns null, "<unknown>" is cached and returned from then on, even for a different address.
     */
    public static String getCurrentAvailableZone(String metaServerAddress) {
        if (!StringUtils.isEmpty(ALIBABA_CLOUD_ZONE_ID)) {
            return ALIBABA_CLOUD_ZONE_ID;
        }

        // Returns null without caching anything, so a later call that supplies an address can
        // still resolve the zone.
        if (StringUtils.isEmpty(metaServerAddress)) {
            return null;
        }
        String url = "http://" + metaServerAddress + "/latest/meta-data/zone-id";
        // HttpGet.httpGet receives timeouts of 1000 and 3000. An empty-string response is stored
        // but still counts as unset, so the next call fetches again.
        ALIBABA_CLOUD_ZONE_ID = HttpGet.httpGet(url, 1000, 3000);
        if (ALIBABA_CLOUD_ZONE_ID == null) {
            ALIBABA_CLOUD_ZONE_ID = "<unknown>";
        }
        return ALIBABA_CLOUD_ZONE_ID;
    }


    /**
     * Same caching as getCurrentAvailableZone, but the metadata host is the meta-server setting,
     * or the fixed cloud address when unset, and both timeouts are 500 ms. A failure is cached as
     * "<unknown>" and never retried.
     */
    public static String getRegionId() {
        if (!StringUtils.isEmpty(ALIBABA_CLOUD_REGION_ID)) {
            return ALIBABA_CLOUD_REGION_ID;
        }

        String url = "http://" + (StringUtils.isEmpty(ALIBABA_CLOUD_META_SERVER) ? "100.100.100.200" : ALIBABA_CLOUD_META_SERVER) + "/latest/meta-data/region-id";
        // As in getCurrentAvailableZone, an empty-string response is stored but is treated as
        // unset on the next call, which fetches again.
        ALIBABA_CLOUD_REGION_ID = HttpGet.httpGet(url, 500, 500);
        if (ALIBABA_CLOUD_REGION_ID == null) {
            ALIBABA_CLOUD_REGION_ID = "<unknown>";
        }
        return ALIBABA_CLOUD_REGION_ID;
    }

    /**
     * Resolves and caches the VPC id exactly as getRegionId does for the region id, using the
     * meta-data/vpc-id path and 500-millisecond timeouts. A null response is cached as
     * "<unknown>", so it is never re-fetched.
     */
    public static String getVpcId() {
        if (!StringUtils.isEmpty(ALIBABA_CLOUD_VPC_ID)) {
            return ALIBABA_CLOUD_VPC_ID;
        }

        String url = "http://" + (StringUtils.isEmpty(ALIBABA_CLOUD_META_SERVER) ? "100.100.100.200" : ALIBABA_CLOUD_META_SERVER) + "/latest/meta-data/vpc-id";
        ALIBABA_CLOUD_VPC_ID = HttpGet.httpGet(url, 500, 500);
        if (ALIBABA_CLOUD_VPC_ID == null) {
            ALIBABA_CLOUD_VPC_ID = "<unknown>";
        }
        return ALIBABA_CLOUD_VPC_ID;
    }

    /**
     * Returns false by default, or the profiler.micro.service.mq.gray.enable value, unless
     * setMqGrayEnable has replaced it.
     */
    public static boolean isMqGrayEnable() {
        return MQ_GRAY_ENABLE;
    }

    public static void setMqGrayEnable(boolean mqGrayEnable) {
        MQ_GRAY_ENABLE = mqGrayEnable;
    }

    public static boolean isMqServerGrayEnable() {
        return MQ_SERVER_GRAY_ENABLE;
    }

    /**
     * Overrides the value read from profiler.micro.service.mq.server.gray.enable, whose default is
     * true.
     */
    public static void setMqServerGrayEnable(boolean mqServerGrayEnable) {
        MQ_SERVER_GRAY_ENABLE = mqServerGrayEnable;
    }
}
