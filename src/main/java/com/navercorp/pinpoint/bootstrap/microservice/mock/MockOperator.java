/*
 * Fills request templates for mocked Dubbo and HTTP calls. First, ${name} placeholders are
 * replaced from a variable map. Then ${sys.<chain>} placeholders are replaced with the output of
 * built-in functions such as uuid, time, random and regexSelect. VariableOperator does the
 * substitution, and its instance map paramVarMap lets variables defined from a JSON array or
 * pulled from a response body feed later templates. FunctionOperator parses and evaluates the
 * function chains, and map substitution always runs before function evaluation.
 */
package com.navercorp.pinpoint.bootstrap.microservice.mock;

import com.alibaba.middleware.common.fastjson.JSON;
import com.alibaba.middleware.common.fastjson.JSONArray;
import com.alibaba.middleware.common.fastjson.JSONObject;
import com.alibaba.middleware.common.fastjson.JSONPath;
import com.navercorp.pinpoint.bootstrap.microservice.canary.CanaryUtil;
import com.navercorp.pinpoint.bootstrap.plugin.arms.Java6CompatibleThreadLocalRandom;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MockOperator {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(MockOperator.class);

    /**
     * Runs both passes on a template with a map supplied by the caller; dealHttp below does
     * exactly the same steps.
     */
    public String dealDubbo(String requestStr, Map<String, Object> paramVarMap) {

        LOGGER.info("handleRequest requestStr={} ", requestStr);

        // Map substitution comes first, so a map value that contains ${sys.…} is evaluated by the
        // next step. A ${sys.…} placeholder also matches the basic pattern but survives this step
        // unless the map holds that exact key.
        String newRequestStr = VariableOperator.handleBasicVariable(requestStr, paramVarMap);

        newRequestStr = VariableOperator.handleFunctionVariable(newRequestStr);

        LOGGER.info("handleRequest newRequestStr={} ", newRequestStr);

        return newRequestStr;
    }

    public String dealHttp(String requestStr, Map<String, Object> paramVarMap) {

        LOGGER.info("handleRequest requestStr={} ", requestStr);

        String newRequestStr = VariableOperator.handleBasicVariable(requestStr, paramVarMap);

        newRequestStr = VariableOperator.handleFunctionVariable(newRequestStr);

        LOGGER.info("handleRequest newRequestStr={} ", newRequestStr);

        return newRequestStr;
    }

    /**
     * Does the placeholder substitution; the static methods take an explicit map, and the instance
     * methods use paramVarMap.
     */
    public static class VariableOperator {

        /**
         * Matches ${...} with no brace inside, so in ${a${b}} only the inner ${b} is found.
         */
        public static Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{[^\\{\\}]+\\}");

        /**
         * Any text matched here is also matched by VARIABLE_PATTERN.
         */
        public static Pattern SYSTEM_FUNCTION_PATTERN = Pattern.compile("\\$\\{sys\\.[^\\{\\}]+\\}");

        public static String SPILT_PATH_REG = "\\.";

        public static String VARIABLE_START = "${";

        public static String VARIABLE_END = "}";

        public static String SPILT_METHOD = "\\.";

        /**
         * Variables for this instance: requestDeal reads them, and putJSONArrayVariable and
         * putOutputVariable add to them. Entries persist across calls, and a repeated name
         * overwrites the earlier value.
         */
        public Map<String, Object> paramVarMap = new HashMap<String, Object>();

        public Map<String, Object> getParamVarMap() {
            return paramVarMap;
        }

        public String getValue(String key) {
            Object value = paramVarMap.get(key);
            return value.toString();
        }

        /**
         * Defines variables from a JSON array of objects, checking the lowercase keys name/value
         * before Name/Value. Entries are processed in order, and each value is resolved against
         * the map as it stands, so a later entry can use an earlier one. Example:
         * [{"name":"a","value":"1"},{"name":"b","value":"x${a}"}] stores a="1" and b="x1". A
         * missing name stores the value under the empty string, and a missing value becomes the
         * empty string.
         */
        public void putJSONArrayVariable(String str) {
            if (StringUtils.isBlank(str)) {
                return;
            }

            JSONArray array = JSONArray.parseArray(str);

            for (int i = 0; i < array.size(); i++) {
                JSONObject json = array.getJSONObject(i);
                String key = "";
                String value = "";
                if (json.containsKey("name")) {
                    key = json.getString("name");
                } else if (json.containsKey("Name")) {
                    key = json.getString("Name");
                }
                if (json.containsKey("value")) {
                    value = json.getString("value");
                } else if (json.containsKey("Value")) {
                    value = json.getString("Value");
                }

                value = requestDeal(value.toString());

                paramVarMap.put(key, value);
            }
        }

        /**
         * Extracts variables from a response. Each entry's value is resolved and trimmed, then
         * used as a ${path} template read from output. Entries with neither value nor Value are
         * skipped, and the name key read uses the same case as the value key found.
         */
        public void putOutputVariable(String str, String output) {
            JSONArray array = JSONArray.parseArray(str);

            for (int i = 0; i < array.size(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (json.containsKey("value")) {

                    String attribute = json.getString("value");

                    attribute = requestDeal(attribute);

                    attribute = handlePathVariable(attribute.trim(), output);

                    paramVarMap.put(json.getString("name"), attribute);

                } else if (json.containsKey("Value")) {

                    String attribute = json.getString("Value");

                    attribute = requestDeal(attribute);

                    attribute = handlePathVariable(attribute.trim(), output);

                    paramVarMap.put(json.getString("Name"), attribute);
                }
            }

        }

        /**
         * Same two passes as dealDubbo, but against this instance's paramVarMap.
         */
        public String requestDeal(String requestStr) {

            LOGGER.info("handleRequest requestStr={} ", requestStr);

            String newRequestStr = handleBasicVariable(requestStr, paramVarMap);

            newRequestStr = handleFunctionVariable(newRequestStr);

            LOGGER.info("handleRequest newRequestStr={} ", newRequestStr);

            return newRequestStr;
        }

        /**
         * Collects every placeholder first, then replaces each one according to the type of its
         * value. Keys that are missing or mapped to null leave the placeholder as it is, and
         * values other than Number, String and JSONObject are ignored. A repeated placeholder is
         * replaced in full on its first pass.
         */
        public static String handleBasicVariable(String requestStr, Map<String, Object> varMap) {
            Matcher matcher = VARIABLE_PATTERN.matcher(requestStr);
            List<String> variablesList = new ArrayList<>();
            while (matcher.find()) {
                variablesList.add(matcher.group());
            }

            if (variablesList.size() == 0) {
                return requestStr;
            }

            String newRequestStr = requestStr;

            for (String variable : variablesList) {
                // Stripping the braces gives a flat key: ${user.id} looks up "user.id" as a single
                // map key.
                String key = variable.replace(VARIABLE_START, "").replace(VARIABLE_END, "");
                Object newVariable = varMap.get(key);
                LOGGER.info("newVariable={}", newVariable);

                if (newVariable == null) {
                    continue;
                }

                // Numbers replace only a placeholder written inside double quotes, so a JSON
                // template keeps its type. For example, {"n":"${n}"} with n=5 becomes {"n":5},
                // while an unquoted ${n} stays unchanged.
                if (newVariable instanceof Number) {
                    newRequestStr = newRequestStr.replace("\"" + variable + "\"", newVariable.toString());
                }

                if (newVariable instanceof String) {
                    // Strings replace every occurrence, quoted or not; {"s":"${s}"} with s=bob
                    // becomes {"s":"bob"}.
                    newRequestStr = newRequestStr.replace(variable, (String) newVariable);
                }

                if (newVariable instanceof JSONObject) {

                    LOGGER.info("newVariable is JSONObject={}", newVariable);
                    newVariable = JSON.toJSONString(((JSONObject) newVariable).toJSONString());
                    // The object becomes a quoted JSON string, which takes the place of a quoted
                    // placeholder.
                    newRequestStr = newRequestStr.replace("\"" + variable + "\"", newVariable.toString());
                }

                LOGGER.info("newRequestStr={}", newRequestStr);

            }
            return newRequestStr;
        }

        // Replaces every ${sys.<function chain>} placeholder with the result of evaluating the chain
        public static String handleFunctionVariable(String requestStr) {

            // Replaces every ${sys.<function chain>} placeholder with the result of evaluating
            // that chain. Returns the input itself when it contains no sys placeholder.
            Matcher matcher = SYSTEM_FUNCTION_PATTERN.matcher(requestStr);

            List<String> variablesList = new ArrayList<>();
            while (matcher.find()) {
                variablesList.add(matcher.group());
            }

            if (variablesList.size() == 0) {
                return requestStr;
            }

            String newRequestStr = requestStr;

            for (String variable : variablesList) {

                String[] functionPath = variable.split(SPILT_METHOD);
                String functionTag = functionPath[0];

                // For ${sys.upperCase(abc)}, the first dot-separated segment is ${sys, so function
                // becomes upperCase(abc).
                String function = variable.replace(functionTag + ".", "").replace(VARIABLE_END, "");

                String newVariable = FunctionOperator.handleLogisticFunction(function);

                // A null result, from an unknown first function or any evaluation error, leaves
                // the placeholder in the output.
                if (newVariable != null) {
                    newRequestStr = newRequestStr.replace(variable, newVariable);
                }
            }

            return newRequestStr;
        }

        /**
         * Resolves ${path} placeholders against originStr parsed as a JSON object, looking each
         * path up with CanaryUtil.getBodyValueByIndicator. The result is the looked-up text alone,
         * not the template with the placeholder swapped. With several placeholders, the last
         * non-blank lookup wins, and if no lookup yields text, pathStr comes back unchanged.
         */
        public String handlePathVariable(String pathStr, String originStr) {
            Matcher matcher = VARIABLE_PATTERN.matcher(pathStr);
            List<String> variablesList = new ArrayList<>();
            while (matcher.find()) {
                variablesList.add(matcher.group());
            }

            if (variablesList.size() == 0) {
                return pathStr;
            }

            String newRequestStr = pathStr;

            for (String variable : variablesList) {

                String path = variable.replace(VARIABLE_START, "").replace(VARIABLE_END,
                    "");

                String[] split = path.split(SPILT_PATH_REG);

                // Only a path made entirely of dots, such as ${..}, splits into zero parts; the
                // method then returns null at once.
                if (split.length == 0) {
                    return null;
                }

                JSONObject jsonObjectBodyContent = null;
                try {
                    // The body is re-parsed for each placeholder; if parsing fails, the object
                    // stays null and is still passed to the lookup.
                    jsonObjectBodyContent = JSONObject.parseObject(originStr);
                } catch (Exception e) {
                    newRequestStr = pathStr;
                }

                String value = CanaryUtil.getBodyValueByIndicator(jsonObjectBodyContent, path);

                if (StringUtils.isBlank(value)) {
                    continue;
                }

                newRequestStr = value;
            }

            return newRequestStr;
        }

        /**
         * Reads fieldName from parentObj with JSONPath after re-parsing its string form: a
         * JSONObject is parsed as an object, and anything else as an array. A null parent, or any
         * parse or evaluation failure, gives null; failures are also logged.
         */
        public static Object getSubObject(Object parentObj, String fieldName) {
            try {
                if (parentObj == null) {
                    return null;
                }
                Object obj;
                if (parentObj instanceof JSONObject) {
                    obj = JSON.parseObject(parentObj.toString());
                } else {
                    obj = JSON.parseArray(parentObj.toString());
                }
                try {
                    // "$." suits a name such as a.b. If that expression fails, "$" + fieldName is
                    // tried, which suits an index such as [0].
                    return JSONPath.eval(obj, "$." + fieldName);
                } catch (Exception e) {
                    return JSONPath.eval(obj, "$" + fieldName);
                }
            } catch (Exception e) {
                LOGGER.error("getSubObject error: parentObj={} filedName={}", parentObj, fieldName);
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Evaluates function chains of the form name(params).name(params). Because the chain is split
     * at every dot, a parameter cannot contain a dot.
     */
    public static class FunctionOperator {

        /**
         * FUN_START is a regex used to split name from parameters; FUN_END is removed as literal
         * text.
         */
        public static String FUN_START = "\\(";

        public static String FUN_END = ")";

        public static String SPILT_PATH = "\\,";

        /**
         * Unit codes for getDateTime are case-sensitive: M is month and m is minute.
         */
        public static final String OFFSET_BY_YEAR = "y";

        public static final String OFFSET_BY_MONTH = "M";

        public static final String OFFSET_BY_DAY = "d";

        public static final String OFFSET_BY_HOUR = "H";

        public static final String OFFSET_BY_MINUTE = "m";

        public static final String OFFSET_BY_SECOND = "s";

        // Evaluates a dot-separated chain of functions; an unknown function stops the chain
        public static String handleLogisticFunction(String fun) {

            // Each segment is split at "(" into a name and a parameter string with ")" removed.
            // For example, uuid() gives the name uuid and an empty parameter. A segment without
            // "(" has no second part, which throws and makes the whole chain return null. Every
            // function except divide ignores the previous result, so in a chain only the last
            // function, or a trailing divide, shapes the output.
            String result = null;
            try {
                String[] funSplit = fun.split(VariableOperator.SPILT_METHOD);

                for (int i = 0; i < funSplit.length; i++) {
                    String temp = funSplit[i];
                    String[] split = temp.split(FUN_START);
                    String funType = split[0];

                    String param = split[1].replace(FUN_START, "").replace(FUN_END, "");
                    if (StringUtils.equals(funType, "substring")) {
                        result = substring(param);
                    } else if (StringUtils.equals(funType, "upperCase")) {
                        result = upperCase(param);
                    } else if (StringUtils.equals(funType, "lowerCase")) {
                        result = lowerCase(param);
                    } else if (StringUtils.equals(funType, "time")) {
                        result = time(param);
                    } else if (StringUtils.equals(funType, "timestamp")) {
                        result = timestamp(param);
                    } else if (StringUtils.equals(funType, "random")) {
                        result = random(param);
                    } else if (StringUtils.equals(funType, "uuid")) {
                        result = uuid();
                    } else if (StringUtils.equals(funType, "divide")) {
                        // Uses the previous result as the dividend. For example,
                        // timestamp().divide(1000) turns 123456 ms into "123"; divide as the first
                        // function receives null and fails.
                        result = divide(result, param);
                    } else if (StringUtils.equals(funType, "unescapeJava")) {
                        result = unescapeJava(param);
                    } else if (StringUtils.equals(funType, "randomArray")) {
                        result = randomArray(param);
                    } else if (StringUtils.equals(funType, "abs")) {
                        result = abs(param);
                    } else if (StringUtils.equals(funType, "regexSelect")) {
                        result = regexSelect(param);
                    } else {
                        // An unknown name stops evaluation and returns the result so far, which is
                        // null if it is the first segment.
                        return result;
                    }

                }
            } catch (Exception e) {
                // Any exception from a function, such as a bad number or a missing part, makes the
                // whole chain null, so the caller keeps the placeholder.
                return null;
            }
            return result;
        }

        /**
         * Expects three parts split by SPILT_PATH: text with its double quotes removed, then start
         * and end indexes. Any other count returns the parameter unchanged, and non-numeric
         * indexes throw.
         */
        public static String substring(String param) {
            List<String> list = Arrays.asList(StringUtils.split(param, SPILT_PATH));
            if (list.size() == 3) {
                return StringUtils.substring(list.get(0).replaceAll("\"", ""),
                    Integer.parseInt(list.get(1)), Integer.parseInt(list.get(2)));
            }
            return param;
        }

        public static String upperCase(String param) {
            if (param != null) {
                List<String> list = Arrays.asList(StringUtils.split(param, SPILT_PATH));
                return StringUtils.upperCase(list.get(0).replaceAll("\"", ""));
            }
            return null;
        }

        public static String lowerCase(String param) {
            if (param != null) {
                List<String> list = Arrays.asList(StringUtils.split(param, SPILT_PATH));
                return StringUtils.lowerCase(list.get(0).replaceAll("\"", ""));
            }
            return null;
        }

        /**
         * Formats the current time with the first part, quotes removed, as a SimpleDateFormat
         * pattern such as yyyyMMdd, in the default time zone.
         */
        public static String time(String param) {
            long currentTime = System.currentTimeMillis();

            List<String> list = Arrays.asList(StringUtils.split(param, SPILT_PATH));

            SimpleDateFormat formatter = new SimpleDateFormat(list.get(0).replaceAll("\"", ""));
            Date date = new Date(currentTime);
            return formatter.format(date);
        }

        /**
         * An empty parameter returns the current epoch milliseconds. Otherwise three parts are
         * required, and the second and third give the unit and amount for getDateTime. For
         * example, timestamp(x,d,-1) gives the milliseconds one day before now. Missing parts or a
         * bad amount give null.
         */
        public static String timestamp(String param) {
            try {
                if (StringUtils.isBlank(param)) {
                    return System.currentTimeMillis() + "";
                }

                String[] split = StringUtils.split(param, SPILT_PATH);
                String type = split[0];
                String mode = split[1];
                String shift = split[2];

                return getDateTime(type, mode, shift).getTime() + "";

            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Inclusive bounds split with String.split on commas: random(1,6) computes nextInt(6)+1,
         * giving 1 to 6. If max is less than min, nextInt throws.
         */
        public static String random(String param) {
            String[] split = param.split(SPILT_PATH);
            int min = Integer.parseInt(split[0].trim());
            int max = Integer.parseInt(split[1].trim());
            Random random = new Random();
            int ranNum = random.nextInt(max - min + 1) + min;
            return ranNum + "";
        }

        /**
         * Produces 32 lowercase hex characters, with the dashes of the standard form removed.
         */
        public static String uuid() {
            return UUID.randomUUID().toString().replace("-", "").toLowerCase();
        }

        public static String divide(String input, String param) {
            String num;
            // The exact text "1000" takes whole-number long division, which truncates. Any other
            // divisor uses float division with two decimals, so 7 divided by 2 gives "3.50".
            if ("1000".equals(param)) {
                num = String.valueOf(Long.parseLong(input) / 1000);
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                num = df.format(Float.valueOf(input) / Float.valueOf(param));
            }
            return num;
        }

        /**
         * Shifts the current time by shift units of the field chosen by mode; type does not affect
         * the result.
         */
        public static Date getDateTime(String type, String mode, String shift) throws Exception {
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int iMode;
            if (StringUtils.equals(mode, OFFSET_BY_YEAR)) {
                iMode = Calendar.YEAR;
            } else if (StringUtils.equals(mode, OFFSET_BY_MONTH)) {
                iMode = Calendar.MONTH;
            } else if (StringUtils.equals(mode, OFFSET_BY_DAY)) {
                iMode = Calendar.DAY_OF_MONTH;
            } else if (StringUtils.equals(mode, OFFSET_BY_HOUR)) {
                iMode = Calendar.HOUR;
            } else if (StringUtils.equals(mode, OFFSET_BY_MINUTE)) {
                iMode = Calendar.MINUTE;
            } else if (StringUtils.equals(mode, OFFSET_BY_SECOND)) {
                iMode = Calendar.SECOND;
            } else {
                // An unrecognised unit code falls back to months.
                iMode = Calendar.MONTH;
            }

            calendar.add(iMode, Integer.valueOf(shift));

            return calendar.getTime();
        }

        /**
         * Despite the name, only removes double quotes; empty input gives "".
         */
        public static String unescapeJava(String text) {
            if (text == null || text.isEmpty()) {
                return "";
            }
            try {
                return text.replaceAll("\"", "");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * One part is returned with its quotes removed, and several parts give one picked at
         * random. An empty parameter gives "".
         */
        public static String randomArray(String param) {
            String result = "";

            List<String> list = Arrays.asList(StringUtils.split(param, SPILT_PATH));

            int size = list.size();
            if (size == 1) {
                result = list.get(0).replaceAll("\"", "");
            } else if (size > 1) {
                result = list.get(Java6CompatibleThreadLocalRandom.current().nextInt(size));
            }

            return result.replaceAll("\"", "");
        }

        /**
         * Only whole int values are accepted, so "-5" gives "5", while "2.5" or blank gives null.
         */
        public static String abs(String param) {
            if (!StringUtils.isBlank(param)) {
                try {
                    Integer intParam = Integer.parseInt(param);
                    return String.valueOf(Math.abs(intParam));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Splits on ",": text, regex and an optional 1-based match index, with quotes stripped
         * from the first two. A single part is returned unchanged. With two parts, the first match
         * is returned; with three, the chosen match is returned. Either case gives null when there
         * is no such match. Example: regexSelect(a1b22c3,\d+,2) finds 1, 22 and 3 and returns
         * "22".
         */
        public static String regexSelect(String param) {
            String result = "";
            List<String> list = Arrays.asList(StringUtils.split(param, ","));

            int size = list.size();
            if (size == 1) {
                result = list.get(0);
            } else if (size >= 2) {
                String str = list.get(0).replaceAll("\"", "");
                String reg = list.get(1).replaceAll("\"", "");

                Pattern pattern = Pattern.compile(reg);
                Matcher matcher = pattern.matcher(str);

                List<String> matchList = new ArrayList<>();
                while (matcher.find()) {
                    matchList.add(matcher.group());
                }

                if (size == 2) {
                    if (matchList.size() > 0) {
                        result = matchList.get(0);
                    } else {
                        result = null;
                    }
                } else if (size == 3) {
                    try {
                        // A non-numeric index falls back to the first match. An index of 0 passes
                        // the size check, then get(-1) throws, which the chain turns into null.
                        Integer index = Integer.parseInt(list.get(2));
                        if (matchList.size() >= index) {
                            result = matchList.get(index - 1);
                        } else {
                            result = null;
                        }
                    } catch (NumberFormatException e) {
                        if (matchList.size() > 0) {
                            result = matchList.get(0);
                        } else {
                            result = null;
                        }
                    }
                }
            }

            return result;
        }

    }

    public static void main(String[] args) {
    }
}
