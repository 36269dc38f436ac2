/*
 * Matches request values against mock rule items, and pulls values out of cookies, JSON bodies and
 * URL paths for the microservice mock feature. paramMatch picks its test by the item's operator:
 * list membership, a modulo compare, a raw value compare, or a CRC32-based bucket. The list
 * overload returns true on the first value that passes. JSON conversion goes through a fastjson
 * JSON class loaded by reflection from the pingpoint class loader. Its class and three Method
 * handles are cached in static volatile fields, which initJSONClassAndMethod fills before
 * parseArray, parseObject or toJSONString invoke them. getBestMatchingPattern and
 * getMatchingPattern rely on Spring's AntPathMatcher.
 */
package com.navercorp.pinpoint.bootstrap.microservice.mock;

import com.alibaba.middleware.common.fastjson.JSONArray;
import com.alibaba.middleware.common.fastjson.JSONObject;
import com.navercorp.pinpoint.bootstrap.microservice.ClassLoadUtils;
import com.navercorp.pinpoint.bootstrap.microservice.canary.CanaryConstants;
import com.navercorp.pinpoint.bootstrap.microservice.canary.CanaryUtil;
import com.navercorp.pinpoint.bootstrap.microservice.canary.EnvInfo;
import com.navercorp.pinpoint.bootstrap.microservice.canary.RestItem;
import com.navercorp.pinpoint.bootstrap.microservice.canary.RestRule;
import com.navercorp.pinpoint.bootstrap.plugin.micro.service.MicroServiceUtil;
import com.navercorp.pinpoint.bootstrap.util.NumberUtils;
import org.springframework.util.AntPathMatcher;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.CollectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class MockUtil {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(MockUtil.class);
    /**
     * Reflective handles into the fastjson JSON class, null until initJSONClassAndMethod has found
     * all four; volatile so a thread that sees them non-null outside the lock also sees the
     * finished values.
     */
    private static volatile Class jsonClass = null;
    private static volatile Method parseArrayMethod = null;
    private static volatile Method toJSONStringMethod = null;
    private static volatile Method parseObjectMethod = null;

    /**
     * Modulus for getHash: the CRC32 value, which can reach 2^32 - 1, is reduced below it so the
     * result fits in a non-negative int.
     */
    private static final int MOD = 1000000007;

    /**
     * A null or empty value list matches nothing; otherwise the result is true as soon as any one
     * value passes the single-value test, and later values are not checked.
     */
    public static boolean paramMatch(SpringCloudArgumentMockItem restItem, List<String> parseVal) {
        if (CollectionUtils.isEmpty(parseVal)) {
            return false;
        }
        for (String val : parseVal){
            if (paramMatch(restItem, val)) {
                return true;
            }
        }
        return false;
    }
// restitem operator value
    public static boolean paramMatch(SpringCloudArgumentMockItem restItem, String parseVal) {
        // Operators and conds are compared with equals, so they are case-sensitive; an operator
        // not handled below falls to the final false, and a null operator throws
        // NullPointerException.
        if (restItem.getOperator().equals("list")) {
            // Exact membership of the raw string in the item's name list, so "01" does not match
            // "1".
            return restItem.getNameList().contains(parseVal);
        } else if (restItem.getOperator().equals("mod")) {
            try {
                // Non-numeric input is rejected here, so it never reaches the parse below with its
                // default of 0. A decimal such as "7.5" passes this check and is taken by its
                // whole part, 7.
                Double.parseDouble(parseVal);
            } catch (NumberFormatException e) {
                return false;
            }

            String cond = restItem.getCond();
            long num = NumberUtils.parseLong(parseVal, (long) NumberUtils.parseDouble(parseVal, 0));
            int divisor = restItem.getDivisor();
            int remainder = restItem.getRemainder();
            // A divisor of 0 throws ArithmeticException. A negative num gives a negative
            // remainder, for example -7 % 3 == -1.
            long result = num % divisor;

            // Example with divisor 10, remainder 3 and cond ">": value "27" gives 27 % 10 = 7, and
            // 7 > 3 matches. An unknown cond returns false.
            if (cond.equals("==")) {
                return result == remainder;
            } else if (cond.equals(">")) {
                return result > remainder;
            } else if (cond.equals("<")) {
                return result < remainder;
            } else if (cond.equals(">=")) {
                return result >= remainder;
            } else if (cond.equals("<=")) {
                return result <= remainder;
            } else if (cond.equals("!=")) {
                return result != remainder;
            }
            return false;
        } else if (restItem.getOperator().equals("rawvalue")) {
            // For == and != the strings are compared exactly, so "1.0" against "1" is not equal;
            // the other conds compare the two sides as numbers.
            String cond = restItem.getCond();
            String datum = restItem.getDatum();
            if (cond.equals("==")) {
                return datum.equals(parseVal);
            } else if (cond.equals("!=")) {
                return !datum.equals(parseVal);
            } else {
                //parse fail
                try {
                    // Both sides must parse as numbers before an ordering compare, so the 0
                    // default below is never used; a cond not listed below falls through to the
                    // final false.
                    Double.parseDouble(parseVal);
                    Double.parseDouble(datum);
                } catch (NumberFormatException e) {
                    return false;
                }

                double result = NumberUtils.parseDouble(parseVal, 0);
                if (cond.equals(">")) {
                    return result > NumberUtils.parseDouble(datum, 0);
                } else if (cond.equals("<")) {
                    return result < NumberUtils.parseDouble(datum, 0);
                } else if (cond.equals(">=")) {
                    return result >= NumberUtils.parseDouble(datum, 0);
                } else if (cond.equals("<=")) {
                    return result <= NumberUtils.parseDouble(datum, 0);
                }
            }
        } else if (restItem.getOperator().equals("deterministic_proportional_steaming_division")) {
            // Buckets each value by its CRC32 hash, so the same value always lands in the same
            // bucket. With divisor 100 and remainder 29, buckets 0 through 29 match, which is
            // about 30 of every 100 distinct values.
            return getHash(parseVal) % restItem.getDivisor() <= restItem.getRemainder();
        }
        return false;
    }

    /**
     * Returns the value of the first cookie whose trimmed name equals cookieName, or null if none
     * does. Only the name is trimmed: the value keeps its spacing and everything after its first
     * '=', so for "a=1; b=x=y" and name "b" the result is "x=y". Pairs without '=' are skipped,
     * and a null cookieContent throws NullPointerException.
     */
    public static String parseCookie(String cookieContent, String cookieName) {
        String[] cookieItemArr = cookieContent.split(";");
        if (cookieItemArr.length > 0) {
            for (String cookieArr : cookieItemArr) {
                String[] cookieTuple = cookieArr.split("=", 2);
                if (cookieTuple.length == 2) {
                    if (cookieTuple[0].trim().equals(cookieName)) {
                        return cookieTuple[1];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Any failure, including a missing fastjson class or method, is logged and gives null;
     * parseObject and toJSONString behave the same way.
     */
    public static List parseArray(String text, Class clazz) {
        initJSONClassAndMethod();
        try {
            return (List) parseArrayMethod.invoke(null, text, clazz);
        } catch (Throwable throwable) {
            LOGGER.error("json parseArray error: " + throwable.getMessage());
        }
        return null;
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        initJSONClassAndMethod();
        try {
            return (T) parseObjectMethod.invoke(null, text, clazz);
        } catch (Throwable throwable) {
            LOGGER.error("json parseObject error: " + throwable.getMessage());
        }
        return null;
    }

    public static String toJSONString(Object obj) {
        initJSONClassAndMethod();
        try {
            return (String) toJSONStringMethod.invoke(null, obj);
        } catch (Throwable throwable) {
            LOGGER.error("json toJSONString error: " + throwable.getMessage());
        }
        return null;
    }

    /**
     * Double-checked locking. The unlocked check skips the lock once all four handles are set, and
     * the check inside the lock stops two threads from both doing the lookup. The lock is the
     * CanaryUtil class object, so it is shared with other code that synchronizes on that class. If
     * a lookup throws, the later fields stay null and the next call tries again.
     */
    private static void initJSONClassAndMethod() {
        if (jsonClass == null || parseArrayMethod == null || toJSONStringMethod == null ||  parseObjectMethod == null) {
            synchronized (CanaryUtil.class) {
                if (jsonClass == null || parseArrayMethod == null || toJSONStringMethod == null ||  parseObjectMethod == null) {
                    ClassLoader classLoader = MicroServiceUtil.pingpointClassLoader.get();
                    jsonClass = ClassLoadUtils.loadClass(classLoader, "com.alibaba.middleware.common.fastjson.JSON");
                    try {
                        parseArrayMethod = jsonClass.getDeclaredMethod("parseArray", String.class, Class.class);
                        toJSONStringMethod = jsonClass.getDeclaredMethod("toJSONString", Object.class);
                        parseObjectMethod = jsonClass.getDeclaredMethod("parseObject", String.class, Class.class);
                    } catch (Throwable throwable) {
                        LOGGER.error("json parse error: " + throwable.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The string form's bytes come from the platform default charset, and a null key throws
     * NullPointerException. The result lies between 0 and MOD - 1.
     */
    public static int getHash(Object key) {
        CRC32 crc32 = new CRC32();
        crc32.update(key.toString().getBytes());
        return (int) (crc32.getValue() % MOD);
    }


    /**
     * Reads a value from a JSON body by a path such as "a.b[2].c". Dots are skipped, names must
     * match the identifier regex, and indexes must be non-negative integers without leading zeros.
     * The path is first split into tokens and then walked from the body. Any bad token, such as a
     * space, "-" or "[01]", makes the result null.
     */
    public static String getBodyValueByIndicator(JSONObject bodyContent, String indicator) {
        if(bodyContent == null || indicator == null || indicator.length() == 0) {
            return null;
        }

        indicator = indicator.trim();
        String regArrayIndex = "^\\[(0|[1-9][0-9]*)]";
        String regIdentifier = "^[A-Za-z_][A-Za-z0-9_]*";

        Pattern regArrayPattern = Pattern.compile(regArrayIndex);
        Pattern regIdentifierPattern = Pattern.compile(regIdentifier);

        final int IDENTIFIER = 0; //标识符
        final int ARRAYINDEX = 1; //数组索引
        // Each entry holds a token type and either its name or its Integer index.
        List<Object[]> operList = new ArrayList<Object[]>(); //pair<operatorType, operatorObj>

        //解析抽取表达式
        boolean valid = true;
        Object jsonResource = bodyContent;
        try {
            int i = 0;
            while(i < indicator.length()) {
                if(indicator.charAt(i) == '.') { //忽略'.'
                    ++i;
                    continue;
                }
                if(indicator.charAt(i) == '[') { //数组
                    Matcher matcher = regArrayPattern.matcher(indicator.substring(i));
                    if(matcher.find()) {
                        operList.add(new Object[]{ARRAYINDEX, Integer.valueOf(matcher.group(1))});
                        // matcher.end() is measured from the start of the substring, so adding it
                        // moves i past the whole token.
                        i += matcher.end();
                    } else {
                        valid = false;
                        break;
                    }
                } else { //字段
                    Matcher matcher = regIdentifierPattern.matcher(indicator.substring(i));
                    if(matcher.find()) {
                        operList.add(new Object[]{IDENTIFIER, matcher.group(0)});
                        i += matcher.end();
                    } else {
                        valid = false;
                        break;
                    }
                }
            }
            // A path that is empty after trimming, or made only of dots, yields no tokens and
            // returns null.
            if(!valid || operList.size() == 0) {
                return null;
            }

            //根据表达式依次查找
            for(int j = 0; j < operList.size() - 1; ++j) {
                int operType = (Integer)operList.get(j)[0];
                if(operType == IDENTIFIER) { //identifier
                    String identifier = (String)operList.get(j)[1];
                    if((Integer)operList.get(j + 1)[0] == IDENTIFIER) {
                        jsonResource = ((JSONObject)jsonResource).getJSONObject(identifier);
                    } else {
                        jsonResource = ((JSONObject)jsonResource).getJSONArray(identifier);
                    }
                } else { //index
                    int index = (Integer)operList.get(j)[1];
                    if((Integer)operList.get(j + 1)[0] == IDENTIFIER) {
                        jsonResource = ((JSONArray)jsonResource).getJSONObject(index);
                    } else {
                        jsonResource = ((JSONArray)jsonResource).getJSONArray(index);
                    }
                }
            }
            int operType = (Integer)operList.get(operList.size() - 1)[0];
            if(operType == IDENTIFIER) {
                String identifier = (String)operList.get(operList.size() - 1)[1];
                return ((JSONObject)jsonResource).getString(identifier);
            } else {
                int index = (Integer)operList.get(operList.size() - 1)[1];
                return ((JSONArray)jsonResource).getString(index);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only for an env entry described as "ecs-label" whose type is "tag"; a null desc throws
     * NullPointerException.
     */
    public static boolean ignoreTag(EnvInfo envInfo) {
        return envInfo.getDesc().equals("ecs-label") && envInfo.getType().equals("tag");
    }

    /**
     * Finds the best matching URI pattern from a set of candidate patterns
     * given a specific path.
     * @param patterns the set of patterns to compare against
     * @param lookupPath the path we're looking for
     * @return the best matching pattern, if any
     */
    public static String getBestMatchingPattern(Set<String> patterns, String lookupPath) {
        AntPathMatcher antPathMatcher = new AntPathMatcher();
        List<String> matches = new ArrayList<>();
        for (String pattern : patterns) {

            String match = getMatchingPattern(pattern, lookupPath);
            if (match != null) {
                matches.add(match);
            }
        }

        if (matches.size() > 0) {
            Collections.sort(matches, antPathMatcher.getPatternComparator(lookupPath));
            return matches.get(0);
        } else {
            return null;
        }
    }


    public static String getMatchingPattern(String pattern, String lookupPath) {
        if (pattern.equals(lookupPath)) {
            return pattern;
        }
        AntPathMatcher antPathMatcher = new AntPathMatcher();
        if (antPathMatcher.match(pattern, lookupPath)) {
            return pattern;
        } else {
            boolean hasSuffix = pattern.endsWith("/");
            if (!hasSuffix && antPathMatcher.match(pattern + "/", lookupPath)) {
                return pattern;
            }
        }
        return null;
    }

    /**
     * Reports whether any configured REST rule tests the request body. The item type is compared
     * case-insensitively, and items with a null type are skipped.
     */
    public static boolean checkBodyRules() {
        Map<String, List<RestRule>> restRules = CanaryConstants.getRestRules();
        for (List<RestRule> restRuleList : restRules.values()) {
            for (RestRule restRule : restRuleList) {
                for (RestItem restItem : restRule.getRestItems()) {
                    if (restItem.getType() != null && restItem.getType().toLowerCase().equals("body")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a new HashMap in which each value collection is copied into its own ArrayList, so
     * changing the result leaves the input's collections alone. A null or empty input gives an
     * empty map, and a null value collection throws NullPointerException.
     */
    public static Map<String, List<String>> convert(Map<String, Collection<String>> oldMap) {
        Map<String, List<String>> newMap = new HashMap<>();
        if (oldMap == null || oldMap.isEmpty()) {
            return newMap;
        } else {
            for (Map.Entry<String, Collection<String>> entry
                    : oldMap.entrySet()) {
                newMap.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
        return newMap;
    }
}
