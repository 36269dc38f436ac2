/*
 * Process-wide store for canary routing: property and header keys, the operator and condition
 * names used in rule matching, and static mutable state shared across threads. The Dubbo argument
 * and REST rule maps are ConcurrentHashMaps that are changed in place. The list and set fields are
 * volatile, so other threads see a reassignment. The getters hand out read-only views. Subscribed
 * app ids are stored with the time each was last put, and the instance's own tag is read once from
 * system parameters when the class loads.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CanaryConstants {
    private static final Object OBJECT = new Object();

    public static final String APP_ID = "mse.appId";

    public static final String MS_ENV = "ms.env";

    @Deprecated
    public static final String MICRO_SERVICE_DEPLOY_VERSION = "__micro.service.deploy.version__";
    public static final String MICRO_SERVICE_ENV = "__micro.service.env__";

    @Deprecated
    public static final String DEPLOY_VERSION = "ALIBABA_DEPLOY_VERSION";

    //以下为操作符集合
    public static final String OPERATOR_LIST = "list";

    public static final String OPERATOR_RAWVALUE = "rawvalue";

    public static final String OPERATOR_MOD = "mod";
    //正则表达式
    public static final String OPERATOR_REGEXP = "regexp";

    public static final String OPERATOR_PROPORTIONAL_STREAM_DIVISION = "deterministic_proportional_steaming_division";

    //以下为条件集合
    public static final String CONDITION_AND = "AND";

    public static final String CONDITION_OR = "OR";

    //以下是HTTP的常量信息
    public static final String HTTP_STRATEGY_PARAM = "param";

    public static final String HTTP_STRATEGY_HEADER = "header";

    public static final String HTTP_STRATEGY_COOKIE = "cookie";

    public static final String HTTP_STRATEGY_BODY = "body";

    public static final String CONDITION_TYPE_CONTENT = "content";

    public static final String CONDITION_TYPE_PERCENT = "percent";

    public static final Long WARN_TIME = 3000L;

    public static final String DEFAULT_TAG = "_base"; //默认标签
    public final static String MICROSERVICE_SPRINGCLOUD_TAG_SCOPE = "MicroServiceSpringCloudTagScope";
    public static final String MATCHRESULT_KEY = "__microservice_match_result__";
    public static final String MATCHRESULT_TAGS_KEY = "__microservice_tag__";
    public final static String POD_TAG_KEY = "alicloud.service.tag";

    /**
     * Holds the same string as POD_TAG_KEY.
     */
    public final static String SYSTEM_PROPERTIES_TAG_KEY = "alicloud.service.tag";

    public final static String POD_REVISION_KEY = "alicloud.service.version";

    public final static String POD_ANNOTATIONS_FILE = "/etc/podinfo/annotations";

    public final static String DYNAMIC_STATUS_OFFLINE_ONLINE = "-1";


    public static volatile String GLOBAL_TAG = null;

    public static final String TAG_HEADER_KEY = "x-mse-tag";
    public static String CURRENT_INSTANCE_TAG = null;

    static {
        // Runs once, when the class is first initialized; later changes to the parameter are not
        // picked up.
        CURRENT_INSTANCE_TAG = MicroServiceCommonUtil.getSystemParameter(MS_ENV, "");
    }

    public static void putAppId(String appId) {
        // Putting an id again overwrites its timestamp with the current time in milliseconds.
        SUBSCRIBE_APP_IDS.put(appId, System.currentTimeMillis());
    }

    public static List<String> getAllAppIds() {
        // Returns a copy, so callers may change it without touching the map, and it does not
        // follow later changes.
        return new LinkedList<String>(SUBSCRIBE_APP_IDS.keySet());
    }

    public static Set<Map.Entry<String, Long>> getSubscribeAppEntrySet() {
        // Unlike getAllAppIds, this is the live entry set, so removing an entry through it removes
        // it from the map.
        return SUBSCRIBE_APP_IDS.entrySet();
    }

    public static void removeSubscribeAppIds(String key) {
        SUBSCRIBE_APP_IDS.remove(key);
    }

    public static final ConcurrentHashMap<String, List<ArgumentRule>> ARGUMENT_RULES = new ConcurrentHashMap<String, List<ArgumentRule>>();

    public static final ConcurrentHashMap<String, List<RestRule>> REST_RULES = new ConcurrentHashMap<String, List<RestRule>>();

    /**
     * Declared after the static block but read only inside methods, so it is initialized before
     * any of them can run.
     */
    private static final ConcurrentMap<String, Long> SUBSCRIBE_APP_IDS = new ConcurrentHashMap<String, Long>();

    public static volatile List<DynamicRouterEnv> DYNAMIC_ROUTER_ENVS = new ArrayList<DynamicRouterEnv>();

    public static volatile List<RestRule> HTTP_RULES = new ArrayList<RestRule>();

    public static volatile HashSet<String> ROCKET_MQ_CONSUMER_EXCLUDED_TAGS = new HashSet<String>();

    public static volatile boolean ROCKET_MQ_EXCLUDED_TAG_CHANGE_FLAG = false;

    /**
     * The view is read-only but live: later puts and removes on REST_RULES show through it. The
     * lists inside it can still be modified.
     */
    public static Map<String, List<RestRule>> getRestRules() {
        return Collections.unmodifiableMap(REST_RULES);
    }

    public static Map<String, List<ArgumentRule>> getDubboArgsRules() {
        return Collections.unmodifiableMap(ARGUMENT_RULES);
    }

    /**
     * Wraps the list that HTTP_RULES points to at call time; if the field is reassigned later, an
     * earlier view keeps showing the old list.
     */
    public static List<RestRule> getHTTPRules() {
        return Collections.unmodifiableList(HTTP_RULES);
    }

    private volatile boolean isGrayEnabled = false;

}
