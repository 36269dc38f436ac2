/*
 * Static holder for process identity values, such as pid, app id, tenant id, region, ports and
 * project names, plus a few reflection and URL helpers. Most values are set once by setters, or
 * resolved lazily from system properties, environment variables and ArmsApmConstants, then cached
 * in static fields. The lazy getters cache only non-empty results, so an empty value is looked up
 * again on the next call. The order of calls matters: reading the app id before setProjectName
 * fixes it to the fallback id.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

import com.navercorp.pinpoint.bootstrap.microservice.util.ClassUtils;
import com.navercorp.pinpoint.common.arms.util.logger.ArmsApmConstants;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

public class MicroServiceCommonUtil {
    /**
     * Boxed so that "not yet set" is null; getPid unboxes it, so setPid must run before getPid or
     * a NullPointerException follows.
     */
    private static volatile Integer pid = null;
    private static volatile MscAccount mscAccount = null;
    private static volatile boolean APP_MQ_ENABLE = false;

    private static final String MSE_SERVICE_CODE_BASIC_VERSION = "0";

    private static final String MSE_SERVICE_CODE_PRO_VERSION = "1";

    public static boolean isAppMqEnable() {
        // True when either the locally set flag or the config's MQ gray flag is on.
        return APP_MQ_ENABLE || MicroServiceConfig.isMqGrayEnable();
    }

    public static void setAppMqEnable(boolean appMqEnable) {
        APP_MQ_ENABLE = appMqEnable;
    }

    public static boolean isMseProVersion(){
        // Appending "" turns whatever getVersion returns into text, so any version that prints as
        // 1 counts as pro; a null account gives false.
        if(mscAccount!=null && MSE_SERVICE_CODE_PRO_VERSION.equals(mscAccount.getVersion()+"")){
            return true;
        }
        return false;
    }

    public static void setMscAccount(MscAccount mscAccount) {
        MicroServiceCommonUtil.mscAccount = mscAccount;
    }

    public static int getPid() {
        return pid;
    }

    public static void setPid(int pid) {
        MicroServiceCommonUtil.pid = pid;
    }

    private static String appId = "";
    private static String tenantId = "";
    private static String region = "";
    private static String projectName = "";
    private static String springProjectName = "";

    /**
     * -1 until setWebServerPort supplies the real port.
     */
    private static Integer webServerPort = -1;

    public static Integer getWebServerPort() {
        return webServerPort;
    }

    public static void setWebServerPort(Integer webServerPort) {
        MicroServiceCommonUtil.webServerPort = webServerPort;
    }

    public static void setSpringProjectName(String springProjectName){
        MicroServiceCommonUtil.springProjectName = springProjectName;
    }

    public static String getSpringProjectName(){
        return springProjectName;
    }

    /**
     * Defaults to true until a caller says otherwise.
     */
    private static boolean springBootApplication = true;

    public static boolean isSpringBootApplication() {
        return springBootApplication;
    }

    public static void setSpringBootApplication(boolean springBootApplication) {
        MicroServiceCommonUtil.springBootApplication = springBootApplication;
    }

    /**
     * First non-empty name wins; later calls are ignored once projectName holds text.
     */
    public static void setProjectName(String name){
        if(StringUtils.isEmpty(projectName)){
            projectName = name;
        }
    }

    public static String getSystemParameter(String key,String def){
        // A JVM system property takes precedence over an environment variable of the same name;
        // def is returned only when neither is set.
        String value = System.getProperty(key, System.getenv(key));
        if(value == null){
            return def;
        }else{
            return value;
        }
    }

    /**
     * Finds the public non-static method whose name and raw parameter classes match exactly, then
     * reports each parameter's generic form. For example, a parameter declared List<String> yields
     * "java.util.List<java.lang.String>", while int yields "int" via Class.getName. Returns null
     * when no method matches, including when serviceParameterTypes is null.
     */
    public static String[] parameterTypes(String methodName,Class serviceInterface,Class[] serviceParameterTypes){
        List<Method> methods = ClassUtils.getPublicNonStaticMethods(serviceInterface);
        for (Method method:methods) {
            Class<?>[] paramTypes = method.getParameterTypes();
            if(methodName.equals(method.getName())){
                if(Arrays.equals(paramTypes, serviceParameterTypes)){
                    String[] parameterTypes = new String[paramTypes.length];
                    Type[] genericParamTypes = method.getGenericParameterTypes();
                    for(int i=0;i < paramTypes.length;i++){
                        if(genericParamTypes[i] instanceof Class){
                            parameterTypes[i] = ((Class)genericParamTypes[i]).getName();
                        } else {
                            parameterTypes[i] = genericParamTypes[i].toString();
                        }
                    }
                    return parameterTypes;
                }
            }
        }
        return null;
    }

    public static String getSystemParameterWithoutDefaultValue(String key){
        return System.getProperty(key, System.getenv(key));
    }

    /**
     * In Serverless the MSC app id is always used. Otherwise projectName is used, falling back to
     * the MSC app id when it is empty. Once a non-empty value is cached, later project name
     * changes are ignored.
     */
    public static String getAppId(){
        if(StringUtils.isEmpty(appId)) {

            if ("Serverless".equals(ArmsApmConstants.agentEnv)) {
                appId = ArmsApmConstants.mscAppId;
                return appId;
            }

            appId = projectName;

            if(StringUtils.isEmpty(appId)){
                appId = ArmsApmConstants.mscAppId;
            }
        }
        return appId;
    }

    /**
     * Resolution depends on the agent: Serverless, MSC and ARMS&MSC use the license key; EDAS uses
     * the tenant.id parameter even if empty; any other mode tries tenant.id and then the license
     * key.
     */
    public static String getTenantId(){
        if(StringUtils.isEmpty(tenantId)) {

            if ("Serverless".equals(ArmsApmConstants.agentEnv)) {
                tenantId = ArmsApmConstants.mscLicenseKey;
                return tenantId;
            }

            if (ArmsApmConstants.mode.equals("EDAS")) {
                tenantId = getSystemParameterWithoutDefaultValue("tenant.id");
                return tenantId;
            }else if(ArmsApmConstants.mode.equals("MSC") || ArmsApmConstants.mode.equals("ARMS&MSC")){
                tenantId = ArmsApmConstants.mscLicenseKey;
                return tenantId;
            } else {
                tenantId = getSystemParameterWithoutDefaultValue("tenant.id");
                if (StringUtils.isEmpty(tenantId)) {
                    tenantId = ArmsApmConstants.mscLicenseKey;
                }
                return tenantId;
            }
        }
        return tenantId;
    }

    public static String getUrlWithoutParameters(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        String path = uri.getPath();
        String fragment = uri.getFragment();
        return new URI(scheme, authority, path, null, fragment).toString();

    }

    /**
     * MSC, ARMS&MSC and Serverless all report "edasmsc"; every other mode is returned unchanged.
     */
    public static String getAgentMode(){
        if(ArmsApmConstants.mode.equals("MSC")
                || ArmsApmConstants.mode.equals("ARMS&MSC")
                || "Serverless".equals(ArmsApmConstants.agentEnv)){
            return "edasmsc";
        } else{
            return ArmsApmConstants.mode;
        }
    }

    public static String getRegion(){
        if(StringUtils.isEmpty(region)) {

            // The profiler.acm.region.id property or environment variable wins;
            // ArmsApmConstants.regionId is the fallback when it is empty.
            region = getSystemParameterWithoutDefaultValue("profiler.acm.region.id");
            if (StringUtils.isEmpty(region)) {
                region = ArmsApmConstants.regionId;
            }
        }
        return region;
    }
}
