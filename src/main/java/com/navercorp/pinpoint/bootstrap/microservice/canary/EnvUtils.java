/*
 * Works out which environment tags and canary versions the local instance belongs to, and tests
 * whether any of them appears in a route's environment list. parseEnv gathers candidates from
 * several sources and returns them as EnvInfo entries: caller-supplied environment-variable and
 * system-property conditions, the pod annotation and label files under /etc/podinfo, a service-tag
 * system parameter and a deploy-version parameter. checkWithStrategy supplies the comparison used
 * for the caller-supplied conditions, and checkInGrayEnv takes the kind of list parseEnv builds.
 * getLocalEnv reads some of the same sources in a fixed order of precedence and returns just one
 * value.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;
import com.navercorp.pinpoint.bootstrap.util.NumberUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class EnvUtils {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(EnvUtils.class);

    /**
     * Builds the list in a fixed order: matching custom conditions first, then the annotation and
     * label tags, then the system-parameter tags, then the deploy version, then the pod canary
     * version. An entry whose type is neither ENV nor PROPERTY throws and aborts the whole parse,
     * so no partial list is returned.
     */
    public static List<EnvInfo> parseEnv(List<DynamicRouterEnv> envList) {
        ArrayList<EnvInfo> envs = new ArrayList<EnvInfo>();
        for (DynamicRouterEnv env : envList) {
            boolean checkEnv = false;
            if (env.getType() == EnvType.ENV) {
                // The variable named by getName is compared with getVal. An unset variable gives
                // null, which checkWithStrategy treats as no match.
                checkEnv = checkWithStrategy(env.getVal(), System.getenv(env.getName()), env.getStrategy());
            } else if (env.getType() == EnvType.PROPERTY) {
                checkEnv = checkWithStrategy(env.getVal(), System.getProperty(env.getName()), env.getStrategy());
            } else {
                throw new IllegalArgumentException("not support env type: " + env.getType());
            }
            if (checkEnv) {
                // Only the condition's getEnv value is kept; the value that satisfied the
                // condition is not recorded.
                envs.add(new EnvInfo(env.getEnv(), 100, "custom", "tag"));
            }
        }

        String edasEnv = parseEDASEnv();
        String k8sTag = parseServiceTagFromAnnotations();
        String k8sLabelTag = parseServiceTagFromLabels();
        String ecsTag = parseServiceTagFromSystemProperties();
        String canaryVersion = parsePodCanaryVersion();

        // Annotation and label tags share one set, so a tag present in both files yields a single
        // entry. Because it is a HashSet, these entries come out in no fixed order.
        Set<String> k8sInfo = new HashSet<String>();

        if (k8sTag != null && !StringUtils.isEmpty(k8sTag)) {
            // Comma-separated values are split without trimming, so "a, b" gives "a" and " b", and
            // "a,,b" keeps an empty middle tag.
            if (k8sTag.contains(",")) {
                String[] tags = k8sTag.split(",");
                k8sInfo.addAll(Arrays.asList(tags));
            } else {
                k8sInfo.add(k8sTag);
            }
        }

        if (k8sLabelTag != null && !StringUtils.isEmpty(k8sLabelTag)) {
            if (k8sLabelTag.contains(",")) {
                String[] tags = k8sLabelTag.split(",");
                k8sInfo.addAll(Arrays.asList(tags));
            } else {
                k8sInfo.add(k8sLabelTag);
            }
        }

        for (String podTag : k8sInfo) {
            envs.add(new EnvInfo(podTag, 100, "k8s-pod-label", "tag"));
        }

        // Unlike the pod tags, system-parameter tags go straight into the list without a set, so a
        // repeated tag produces repeated entries.
        if (ecsTag != null && !StringUtils.isEmpty(ecsTag)) {
            if (ecsTag.contains(",")) {
                String[] tags = ecsTag.split(",");
                for (String singleTag : tags) {
                    envs.add(new EnvInfo(singleTag, 100, "sys-label", "tag"));
                }
            } else {
                envs.add(new EnvInfo(ecsTag, 100, "sys-label", "tag"));
            }
        }

        if (edasEnv != null && !StringUtils.isEmpty(edasEnv)) {
            // The deploy version is the only entry built with -99 as its second argument; every
            // other entry uses 100.
            envs.add(new EnvInfo(edasEnv, -99, "edas-canary", "canary"));
        }

        if (canaryVersion != null && !StringUtils.isEmpty(canaryVersion)) {
            envs.add(new EnvInfo(canaryVersion, 100, "k8s-canary-version", "canary"));
        }
        LOGGER.warn("parse micro service env success, {}", envs);
        return envs;
    }

    /**
     * Reads the annotations file as a Java properties file and returns the service-version key's
     * value with every double quote removed, so a stored value of "v2" in quotes comes back as v2.
     * A missing file or a missing key gives null. A read failure is only logged, and whatever was
     * loaded before the failure is still searched.
     */
    private static String parsePodCanaryVersion() {
        File file = new File("/etc/podinfo/annotations");
        if (!file.exists()) {
            LOGGER.warn("pod info annotation file not exists");
            return null;
        }

        Properties properties = new Properties();
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            properties.load(fr);
        } catch (IOException e) {
            LOGGER.error("podinfo annotation read error: " + e.getMessage());
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable e) {
                    // Close failures are ignored, so they cannot discard the properties already
                    // loaded.
                    ;
                }
            }
        }
        LOGGER.warn("parse pod info annotations success,properties {}", properties);
        String canaryVersion = properties.getProperty("alicloud.service.version");
        if (canaryVersion == null) {
            return null;
        }
        LOGGER.warn("parse canary version success,canary version {}", canaryVersion);
        if (canaryVersion.contains("\"")) {
            return canaryVersion.replace("\"", "");
        } else {
            return canaryVersion;
        }
    }

    /**
     * Returns the service-tag system parameter as given, untrimmed, or null when it is absent or
     * blank. The empty default makes an absent parameter and a blank one look alike.
     */
    public static String parseServiceTagFromSystemProperties() {
        String tag = MicroServiceCommonUtil.getSystemParameter("alicloud.service.tag", "");
        if (!"".equals(tag.trim())) {
            return tag;
        }
        return null;
    }

    /**
     * Uses the same reading and quote stripping as the canary-version lookup, but looks up the
     * service-tag key of the annotations file.
     */
    public static String parseServiceTagFromAnnotations() {
        File file = new File("/etc/podinfo/annotations");
        if (!file.exists()) {
            LOGGER.warn("pod info annotation file not exists");
            return null;
        }

        Properties properties = new Properties();
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            properties.load(fr);
        } catch (IOException e) {
            LOGGER.error("service tag read error: " + e.getMessage());
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable e) {
                    ;
                }
            }
        }
        LOGGER.warn("parse pod info annotations success,properties {}", properties);
        String serviceTag = properties.getProperty("alicloud.service.tag");
        if (serviceTag == null) {
            return null;
        }
        LOGGER.warn("parse service tag success,service tag {}", serviceTag);
        if (serviceTag.contains("\"")) {
            return serviceTag.replace("\"", "");
        } else {
            return serviceTag;
        }
    }


    /**
     * Reads the service-tag key from the labels file instead of the annotations file. Otherwise it
     * behaves like the annotation lookup, including returning null on a missing file or key.
     */
    private static String parseServiceTagFromLabels() {
        File file = new File("/etc/podinfo/labels");
        if (!file.exists()) {
            LOGGER.warn("pod info label file not exists");
            return null;
        }

        Properties properties = new Properties();
        FileReader fr = null;

        try {
            fr = new FileReader(file);
            properties.load(fr);
        } catch (IOException e) {
            LOGGER.error("service tag read error: " + e.getMessage());
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Throwable e) {
                    ;
                }
            }
        }
        LOGGER.warn("parse pod info labels success,properties {}", properties);
        String serviceTag = properties.getProperty("alicloud.service.tag");
        if (serviceTag == null) {
            return null;
        }
        LOGGER.warn("parse service tag success,service tag {}", serviceTag);
        if (serviceTag.contains("\"")) {
            return serviceTag.replace("\"", "");
        } else {
            return serviceTag;
        }
    }

    /**
     * Returns the deploy-version system parameter untrimmed, or null when it is absent or blank.
     */
    public static String parseEDASEnv() {
        String deployVersion = MicroServiceCommonUtil.getSystemParameter("ALIBABA_DEPLOY_VERSION", "");
        if (!"".equals(deployVersion.trim())) {
            return deployVersion;
        }
        return null;
    }

    /**
     * Compares actual with expected under the given strategy. A null or blank actual is always
     * false, whatever the strategy. BLACK_LIST and WHITE_LIST treat expected as a comma-separated
     * list and test for exact membership: with expected "a,b" and actual "c", the black list
     * passes and the white list fails. EQUAL is exact string equality.
     */
    public static boolean checkWithStrategy(String expected, String actual, EnvStrategy strategy) {
        if (actual == null || "".equals(actual.trim())) {
            return false;
        }
        if (strategy == EnvStrategy.BLACK_LIST) {
            return !Arrays.asList(expected.split(",")).contains(actual);
        } else if (strategy == EnvStrategy.WHITE_LIST) {
            return Arrays.asList(expected.split(",")).contains(actual);
        } else if (strategy == EnvStrategy.EQUAL) {
            return expected.equals(actual);
        }
        // Every remaining strategy is numeric, so both strings must parse as doubles. If either
        // does not, the mismatch is logged and the result is false, before an unsupported strategy
        // gets the chance to throw.
        try {
            Double.parseDouble(actual);
            Double.parseDouble(expected);
        } catch (NumberFormatException e) {
            LOGGER.error("actual or expected is not valid: " + actual + ", " + expected);
            return false;
        }
        double result = NumberUtils.parseDouble(actual, 0);
        // GREATER and LESS are strict, while GREATER_THAN and LESS_THAN include equality. With
        // expected "10" and actual "10", GREATER is false and GREATER_THAN is true.
        if (strategy == EnvStrategy.GREATER) {
            return result > NumberUtils.parseDouble(expected, 0);
        } else if (strategy == EnvStrategy.LESS) {
            return result < NumberUtils.parseDouble(expected, 0);
        } else if (strategy == EnvStrategy.GREATER_THAN) {
            return result >= NumberUtils.parseDouble(expected, 0);
        } else if (strategy == EnvStrategy.LESS_THAN) {
            return result <= NumberUtils.parseDouble(expected, 0);
        } else {
            // Reached by a null strategy or any value not handled above, but only when both
            // strings are numeric.
            throw new IllegalArgumentException("not support env strategy: " + strategy);
        }
    }

    // local machine is in gray env, return true
    public static boolean checkInGrayEnv(List<EnvInfo> instanceBelongEnvs, List<String> routeEnvs) {
        // Returns true on the first pair where an entry's getTag equals a route env exactly. An
        // empty list on either side gives false.
        for (EnvInfo instanceBelongEnv : instanceBelongEnvs) {
            for (String routeEnv : routeEnvs) {
                if (instanceBelongEnv.getTag().equals(routeEnv)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first value found in this order: the annotation service tag, then the
     * service-tag system parameter, then the deploy version, or null if none is set. The labels
     * file and the canary version are not consulted.
     */
    public static String getLocalEnv() {
        String grayEnv = null;
        String k8sLabel = parseServiceTagFromAnnotations();
        if (k8sLabel != null) {
            grayEnv = k8sLabel.replace("\"", "");
        } else {
            grayEnv = parseServiceTagFromSystemProperties();
            if (grayEnv != null) {
                return grayEnv;
            }
            grayEnv = parseEDASEnv();
        }
        return grayEnv;
    }

}
