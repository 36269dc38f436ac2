/*
 * Holds process-wide static registries of routing and mock rules, together with the fixed names of
 * operators, conditions, strategies and tag keys. The registries are public static fields, so any
 * code can read or replace them directly.
 */
package com.navercorp.pinpoint.bootstrap.microservice.mock;

import com.navercorp.pinpoint.bootstrap.microservice.canary.ArgumentRule;
import com.navercorp.pinpoint.bootstrap.microservice.canary.DynamicRouterEnv;
import com.navercorp.pinpoint.bootstrap.microservice.canary.RestRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MockRuleConstants {

    private static final Object OBJECT = new Object();

    /**
     * ConcurrentHashMap makes the map operations thread-safe, but that guarantee does not extend
     * to the lists stored as values.
     */
    public static final ConcurrentHashMap<String, List<ArgumentRule>> ARGUMENT_RULES = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, List<RestRule>> REST_RULES = new ConcurrentHashMap<>();

    private static final ConcurrentMap<String, Long> SUBSCRIBE_APP_IDS = new ConcurrentHashMap<>();

    /**
     * Because the field is volatile, a newly assigned list is visible to other threads; the
     * ArrayList it points to is not itself synchronized.
     */
    public static volatile List<DynamicRouterEnv> DYNAMIC_ROUTER_ENVS = new ArrayList<>();

    public static volatile List<RestRule> HTTP_RULES = new ArrayList<RestRule>();

    @Deprecated
    public static final String MICRO_SERVICE_DEPLOY_VERSION = "__micro.service.deploy.version__";
    public static final String MICRO_SERVICE_ENV = "__micro.service.env__";
    @Deprecated
    public static final String DEPLOY_VERSION = "ALIBABA_DEPLOY_VERSION";

    public static final String OPERATOR_LIST = "list";
    public static final String OPERATOR_RAWVALUE = "rawvalue";
    public static final String OPERATOR_MOD = "mod";
    public static final String OPERATOR_PROPORTIONAL_STREAM_DIVISION = "deterministic_proportional_steaming_division";

    public static final String CONDITION_AND = "AND";
    public static final String CONDITION_OR = "OR";

    /**
     * HTTP and Dubbo share the same "param" strategy name.
     */
    public static final String HTTP_STRATEGY_PARAM = "param";
    public static final String HTTP_STRATEGY_HEADER = "header";
    public static final String HTTP_STRATEGY_COOKIE = "cookie";
    public static final String HTTP_STRATEGY_BODY = "body";

    public static final String DUBBO_STRATEGY_PARAM = "param";
    public static final String DUBBO_STRATEGY_RPC_CONTEXT = "rpccontext";

    public static final String CONDITION_TYPE_CONTENT = "content";
    public static final String CONDITION_TYPE_PERCENT = "percent";

    public static final Long WARN_TIME = 3000l;

    public static final String DEFAULT_TAG = "_base";

    public static final String MICROSERVICE_SPRINGCLOUD_TAG_SCOPE = "MicroServiceSpringCloudTagScope";
    /**
     * The only instance field; each MockRuleConstants object has its own copy, unlike the static
     * members.
     */
    private volatile boolean isGrayEnabled = false;

    public static final String MATCHRESULT_KEY = "__microservice_match_result__";
    public static final String MATCHRESULT_TAGS_KEY = "__microservice_tag__";

    public static final String POD_TAG_KEY = "alicloud.service.tag";

    /**
     * Same string as POD_TAG_KEY, so both lookups use one key.
     */
    public static final String SYSTEM_PROPERTIES_TAG_KEY = "alicloud.service.tag";

    public static final String POD_REVISION_KEY = "alicloud.service.version";

    public static final String TAG_HEADER_KEY = "x-mse-tag";

    /**
     * Unlike DYNAMIC_ROUTER_ENVS and HTTP_RULES, these two lists are neither volatile nor final.
     */
    public static List<MseMockRule> MOCK_RULES = new ArrayList<MseMockRule>();

    public static List<MseMockRule> TEST_MOCK_RULES = new ArrayList<MseMockRule>();

}
