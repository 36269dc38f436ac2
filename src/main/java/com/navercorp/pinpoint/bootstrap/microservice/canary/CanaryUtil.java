/*
 * Helper routines for canary routing. They match one request value against a rule item, pull
 * values out of cookies, JSON bodies and tag strings, pick the best URL pattern, and hash values
 * into buckets. paramMatch dispatches on the item's operator and evaluates list, modulo,
 * raw-value, hash-proportion and regex conditions. JSON work goes through fastjson's JSON class,
 * loaded by reflection from MicroServiceUtil.pingpointClassLoader and cached in static fields on
 * first use. The String overload of getBodyValueByIndicator is the exception and calls the
 * imported class directly. checkBodyRules reads the shared REST rules in CanaryConstants.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

import com.alibaba.middleware.common.fastjson.JSON;
import com.alibaba.middleware.common.fastjson.JSONArray;
import com.alibaba.middleware.common.fastjson.JSONObject;
import com.navercorp.pinpoint.bootstrap.microservice.ClassLoadUtils;
import com.navercorp.pinpoint.bootstrap.plugin.micro.service.MicroServiceUtil;
import com.navercorp.pinpoint.bootstrap.util.NumberUtils;
import org.springframework.util.AntPathMatcher;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class CanaryUtil {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(CanaryUtil.class);
    /**
     * Reflective handles stay null until initJSONClassAndMethod succeeds. They are volatile so the
     * unlocked first check sees fully assigned values.
     */
    private static volatile Class jsonClass = null;
    private static volatile Method parseArrayMethod = null;
    private static volatile Method toJSONStringMethod = null;
    private static volatile Method parseObjectMethod = null;

    /**
     * getHash takes CRC32 values, which go up to 2^32 - 1, modulo this number, which is below 2^31
     * - 1, so the cast to int never gives a negative result.
     */
    private static final int MOD = 1000000007;

    /**
     * Operator and condition names are compared case-sensitively; an unknown operator or condition
     * gives false.
     */
    public static boolean paramMatch(RestItem restItem, String parseVal) {
        if (restItem.getOperator().equals(CanaryConstants.OPERATOR_LIST)) {
            return restItem.getNameList().contains(parseVal);//匹配当前的参数值是否在列表中
        } else if (restItem.getOperator().equals(CanaryConstants.OPERATOR_MOD)) {
            try {
                // Checks only that the text is numeric; a decimal like "3.5" is then taken by its
                // whole part, 3.
                Double.parseDouble(parseVal);
            } catch (NumberFormatException e) {
                return false;//如果当前参数并非数字则直接返回false
            }
            String cond = restItem.getCond();
            long num = NumberUtils.parseLong(parseVal, (long) NumberUtils.parseDouble(parseVal, 0));
            int divisor = restItem.getDivisor();//除数
            int remainder = restItem.getRemainder();//余数
            // Java's % keeps the dividend's sign. With divisor 5, "17" gives 2, but "-17" gives
            // -2, so "==" with remainder 2 fails for it.
            long result = num % divisor;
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
            } else {
                return false;
            }
        } else if (restItem.getOperator().equals(CanaryConstants.OPERATOR_RAWVALUE)) {
            String cond = restItem.getCond();
            String datum = restItem.getDatum();//待对比的数值
            // == and != compare text, so "1.0" and "1" differ here even though the ordered
            // comparisons below treat them as equal numbers.
            if (cond.equals("==")) {
                return datum.equals(parseVal);
            } else if (cond.equals("!=")) {
                return !datum.equals(parseVal);
            }
            // Both sides must parse as numbers for >, <, >= and <=; otherwise the item does not
            // match.
            try {
                Double.parseDouble(parseVal);
                Double.parseDouble(datum);
            } catch (NumberFormatException e) {
                return false;//如果当前参数并非数字则直接返回false
            }
            double num = NumberUtils.parseDouble(parseVal, 0);
            if (cond.equals(">")) {
                return num > NumberUtils.parseDouble(datum, 0);
            } else if (cond.equals("<")) {
                return num < NumberUtils.parseDouble(datum, 0);
            } else if (cond.equals(">=")) {
                return num >= NumberUtils.parseDouble(datum, 0);
            } else if (cond.equals("<=")) {
                return num <= NumberUtils.parseDouble(datum, 0);
            }
            return false;
        } else if (restItem.getOperator().equals(CanaryConstants.OPERATOR_PROPORTIONAL_STREAM_DIVISION)) {
            // The same value always lands in the same of divisor buckets, and buckets 0 through
            // remainder inclusive pass. Example: divisor 100 and remainder 9 pass 10 of the 100
            // buckets; a value hashing to 12345 lands in bucket 45 and fails.
            return getHash(parseVal) % restItem.getDivisor() <= restItem.getRemainder();
        } else if (restItem.getOperator().equals(CanaryConstants.OPERATOR_REGEXP)) {
            boolean isMatch = false;
            LOGGER.debug("[SC] regexp match. reg: " + restItem.getDatum() + ", parseVal: " + parseVal);
            try {
                // Pattern.matches requires the whole value to match, not a substring; a bad
                // pattern is logged and counts as no match.
                isMatch = Pattern.matches(restItem.getDatum(), parseVal);
            } catch (Exception e) {
                LOGGER.error("regexp parse error: " + e.getMessage());
            }
            LOGGER.debug("[SC] regexp result: " + isMatch);
            return isMatch;
        }
        return false;//如果操作符全部不满足，则直接返回为false
    }

    /**
     * Splits on ';' and then on the first '=', so a value may itself contain '='. Only the name is
     * trimmed. Example: "a=1; b=x=y" with name "b" gives "x=y". The first cookie with that name
     * wins, and null is returned when none matches.
     */
    public static String parseCookie(String cookieContent, String cookieName) {
        String[] cookieItemArr = cookieContent.split(";");//cookie的项都是以分号分隔
        if (cookieItemArr.length > 0) {
            for (String cookieArr : cookieItemArr) {
                String[] cookieTuple = cookieArr.split("=", 2);//每个cookie项必然都是key=value的形式
                if (cookieTuple.length == 2 && cookieTuple[0].trim().equals(cookieName)) {//左侧为匹配成功并且name值相等(去掉了左右两侧空格)
                    return cookieTuple[1];
                }
            }
        }
        return null;
    }

    /**
     * 将json文本解析为指定类型的列表
     *
     * @param text
     * @param clazz
     * @return
     */
    public static List parseArray(String text, Class clazz) {
        initJSONClassAndMethod();
        try {
            // Gives null on any failure, including when initialization left parseArrayMethod null,
            // because invoking it then throws inside this try.
            return (List) parseArrayMethod.invoke(null, text, clazz);
        } catch (Throwable throwable) {
            LOGGER.error("json parseArray error: " + throwable.getMessage());
        }
        return null;
    }

    /**
     * 解析json的文本信息并返回
     *
     * @param text
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        initJSONClassAndMethod();
        try {
            // Failures are handled as in parseArray: the error is logged and null is returned.
            return (T) parseObjectMethod.invoke(null, text, clazz);
        } catch (Throwable throwable) {
            LOGGER.error("json parseObject error: " + throwable.getMessage());
        }
        return null;
    }

    /**
     * 将对象序列化为json文本
     *
     * @param obj
     * @return
     */
    public static String toJSONString(Object obj) {
        initJSONClassAndMethod();
        try {
            // A null handle or a serialization error is logged here and gives null, the same as a
            // failed conversion.
            return (String) toJSONStringMethod.invoke(null, obj);
        } catch (Throwable throwable) {
            LOGGER.error("json toJSONString error: " + throwable.getMessage());
        }
        return null;
    }

    private static void initJSONClassAndMethod() {
        // Double-checked: the unlocked test skips the lock once all four handles are set, and the
        // locked test stops a second thread from repeating the lookup. If a lookup fails, some
        // handles stay null and the next call tries again.
        if (jsonClass == null || parseArrayMethod == null || toJSONStringMethod == null || parseObjectMethod == null) {
            synchronized (CanaryUtil.class) {
                if (jsonClass == null || parseArrayMethod == null || toJSONStringMethod == null || parseObjectMethod == null) {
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


    public static int getHash(Object key) {
        CRC32 crc32 = new CRC32();
        // getBytes() uses the platform default charset, so keys with non-ASCII text may hash
        // differently on JVMs with different defaults.
        crc32.update(key.toString().getBytes());
        return (int) (crc32.getValue() % MOD);
    }

    /**
     * <p>
     * 通过对传入的body中数据匹配指定的属性，并且返回
     * 其中indicator为需要的匹配项
     * 这里传入的是json对象
     *
     * </p>
     *
     * @param bodyContent
     * @param indicator
     * @return
     */
    public static String getBodyValueByIndicator(JSONObject bodyContent, String indicator) {
        if (bodyContent == null || indicator == null || indicator.length() == 0) {
            return null;
        }
        //删除首尾空格
        indicator = indicator.trim();
        // The index pattern allows no leading zeros: "[0]" and "[12]" parse, but "[012]" makes the
        // whole indicator invalid.
        String regArrayIndex = "^\\[(0|[1-9][0-9]*)]";//匹配数组对应下标
        String regIdentifier = "^[A-Za-z_][A-Za-z0-9_]*";//^表示开头，[A-Za-z_]首字符为字母或者_
        Pattern regArrayPattern = Pattern.compile(regArrayIndex);
        Pattern regIdentifierPattern = Pattern.compile(regIdentifier);
        final int IDENTIFIER = 0;
        final int ARRAYINDEX = 1;
        List<Object[]> operList = new ArrayList<Object[]>();
        boolean valid = true;
        Object jsonResource = bodyContent;
        // A path that reaches a missing key, a value of the other kind or a bad index ends in an
        // exception, which the catch below turns into null.
        try {
            // Tokenizes the indicator. Dots only separate tokens, so "a..b" and ".a" parse like
            // "a.b" and "a", while any other character, such as a space or '-', makes it invalid.
            // Example: "a.b[2].c" becomes name a, name b, index 2, name c.
            for (int i = 0; i < indicator.length(); ) {
                if (indicator.charAt(i) == '.') {
                    //如果是.那么继续往下走
                    ++i;
                } else if (indicator.charAt(i) == '[') {
                    //如果是[说明当前是数组下标
                    Matcher matcher = regArrayPattern.matcher(indicator.substring(i));
                    if (matcher.find()) {
                        //符合条件
                        operList.add(new Object[]{ARRAYINDEX, Integer.valueOf(matcher.group(1))});
                        i += matcher.end();
                    } else {
                        valid = false;
                        break;
                    }
                } else {
                    //说明当前是一个正常的元素
                    Matcher matcher = regIdentifierPattern.matcher(indicator.substring(i));
                    if (matcher.find()) {
                        operList.add(new Object[]{IDENTIFIER, matcher.group(0)});
                        i += matcher.end();
                    } else {
                        valid = false;
                        break;
                    }
                }
            }
            if (!valid || operList.size() == 0) {
                return null;//当前为无效的indicator，直接返回null
            }
            // Walks every token except the last; the type of the next token decides whether an
            // object or an array is fetched. Tracing "a.b[2].c": "a" before a name calls
            // getJSONObject("a"), "b" before an index calls getJSONArray("b"), and [2] before a
            // name calls getJSONObject(2).
            for (int k = 0; k < operList.size() - 1; ++k) {
                int operType = ((Integer) operList.get(k)[0]).intValue();
                if (operType == IDENTIFIER) {
                    String identifier = (String) operList.get(k)[1];
                    if (((Integer) (operList.get(k + 1)[0])).intValue() == IDENTIFIER) {
                        jsonResource = ((JSONObject) jsonResource).getJSONObject(identifier);
                    } else {
                        jsonResource = ((JSONObject) jsonResource).getJSONArray(identifier);
                    }
                } else {
                    //当前为数组类型
                    int index = ((Integer) (operList.get(k)[1])).intValue();
                    if (((Integer) (operList.get(k + 1)[0])).intValue() == IDENTIFIER) {
                        jsonResource = ((JSONArray) jsonResource).getJSONObject(index);
                    } else {
                        jsonResource = ((JSONArray) jsonResource).getJSONArray(index);
                    }
                }
            }
            //依次操作后最末尾的项
            int operType = ((Integer) (operList.get(operList.size() - 1)[0])).intValue();
            if (operType == IDENTIFIER) {
                String identifier = (String) operList.get(operList.size() - 1)[1];
                return ((JSONObject) jsonResource).getString(identifier);
            } else {
                int index = ((Integer) (operList.get(operList.size() - 1)[1])).intValue();
                return ((JSONArray) jsonResource).getString(index);
            }
        } catch (Exception e) {
            //出现异常直接返回null
            return null;
        }

    }

    /**
     * 重载这个方法
     *
     * @param bodyContent
     * @param indicator
     * @return
     */
    public static String getBodyValueByIndicator(String bodyContent, String indicator) {
        // Parsing happens before the delegate's try, so anything thrown while parsing bodyContent
        // reaches the caller.
        return getBodyValueByIndicator(JSON.parseObject(bodyContent), indicator);
    }

    public static boolean ignoreTag(EnvInfo envInfo) {
        // True only when desc is "ecs-label" and type is "tag"; both must be non-null.
        return envInfo.getDesc().equals("ecs-label") && envInfo.getType().equals("tag");
    }

    /**
     * Given a set of path patterns, return the best matching pattern for
     * the given lookup path, or null if none matches.
     *
     * @param patterns   the candidate patterns to search for the best match in
     * @param lookupPath
     * @return
     */
    public static String getBestMatchingPattern(Set<String> patterns, String lookupPath) {
        AntPathMatcher antPathMatcher = new AntPathMatcher();
        List<String> matches = new ArrayList<String>();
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
        }
        // 对末尾 补齐 / 之后再进行匹配
        if (!pattern.endsWith("/") && antPathMatcher.match(pattern + "/", lookupPath)) {
            return pattern + "/";
        }
        return null;
    }

    /**
     * 检查 Body 规则，如果没有，那么可以跳过
     *
     * @return
     */
    public static boolean checkBodyRules() {
        // True as soon as any item in any REST rule list has type "body" in any letter case; false
        // when there are no rules at all.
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
     * Expects '&'-separated key=value pairs and uses only the first pair whose key is
     * MATCHRESULT_TAGS_KEY. It splits that pair at its first '=', so the JSON value may contain
     * '='. Example: "x=1&__microservice_tag__=[...]" parses the bracketed part as a Tag array.
     * Empty input, or input without that key, gives an empty set.
     */
    public static Set<Tag> parseTags(String userData) {
        if (!StringUtils.isEmpty(userData)) {
            String[] entries = userData.split("&");
            for (String entry : entries) {
                int index = entry.indexOf("=");
                if (index > -1) {
                    if (entry.substring(0, index).equals(CanaryConstants.MATCHRESULT_TAGS_KEY)) {
                        // A failed parse returns null, which gives an empty set.
                        List tags = CanaryUtil.parseArray(entry.substring(index + 1), Tag.class);
                        return tags == null ? new HashSet<Tag>() : new HashSet<Tag>(tags);
                    }
                }
            }
        }
        return new HashSet<Tag>();
    }




}
