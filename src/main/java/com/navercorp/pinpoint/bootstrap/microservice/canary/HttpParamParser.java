/*
 * Evaluates canary routing rules against one HTTP request and returns one CanaryMatchResult per
 * evaluated rule, saying whether it matched. The request is described by its path, query
 * parameters, headers and an optional JSON body. parse walks every rule group from
 * CanaryConstants; within each group it checks content rules first through path pattern matching
 * and matchPathRestRule, and draws percent rules against the supplied Random only when no content
 * rule in that group matched. parseHTTPRule performs the content pass on a caller-supplied list.
 * Every result is recorded through calculateTimeAndAddResult, which also logs the time elapsed
 * since the call began.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

import com.alibaba.middleware.common.fastjson.JSONObject;
import org.springframework.util.AntPathMatcher;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.CollectionUtils;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HttpParamParser {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(HttpParamParser.class);

    /**
     * Convenience overload with no body, so body items can never match.
     */
    public static List<CanaryMatchResult> parse(Random random, String path,
                                                Map<String, List<String>> queryParams,
                                                Map<String, List<String>> headers) {
        return parse(random, path, queryParams, headers, null);
    }

    /**
     * A single startTime covers the whole call, so each logged cost is cumulative from entry
     * rather than per rule. Results follow the group order of getRestRules, and within a group
     * every content result precedes the percent results.
     */
    public static List<CanaryMatchResult> parse(Random random, String path,
                                                Map<String, List<String>> queryParams,
                                                Map<String, List<String>> headers, String bodyContent) {
        List<CanaryMatchResult> resultList = new ArrayList<CanaryMatchResult>();
        LOGGER.debug("[SC] Query: " + queryParams);
        LOGGER.debug("[SC] Headers: " + headers);
        long startTime = System.currentTimeMillis();
        for (List<RestRule> iterRules : CanaryConstants.getRestRules().values()) {
            List<RestRule> rateRules = new ArrayList<RestRule>();
            List<RestRule> contentRules = new ArrayList<RestRule>();
            for (int i = 0; i < iterRules.size(); i++) {
                RestRule restRule = iterRules.get(i);
                // Any trigger policy other than "percent", in any letter case, is treated as a
                // content rule.
                if (restRule.getTriggerPolicy().equalsIgnoreCase("percent")) {
                    rateRules.add(restRule);
                } else {
                    contentRules.add(restRule);
                }
            }

            boolean contentMatched = false;
            for (RestRule restRule : contentRules) {
                LOGGER.debug("[SC] Condition is Content, now start to check");
                LOGGER.debug("[SC] Rule Path: " + restRule.getPath()
                        + ", request path: " + path);
                String rulePath = restRule.getPath();
                // A rule with no path applies to every request path and is judged on its items
                // alone.
                if (StringUtils.isEmpty(restRule.getPath())) {
                    boolean matchSuccess = matchPathRestRule(restRule,
                            queryParams, headers, bodyContent);
                    if (matchSuccess) {
                        contentMatched = true;
                    }
                    calculateTimeAndAddResult(startTime, matchSuccess, resultList,
                            restRule);
                } else {
                    // A non-null return is used as an Ant-style pattern for extracting template
                    // variables from the request path.
                    String match = CanaryUtil.getMatchingPattern(rulePath, path);
                    if (match != null) {
                        AntPathMatcher antPathMatcher = new AntPathMatcher();
                        // For pattern "/users/{id}" and path "/users/42", this puts id mapped to
                        // ["42"] into queryParams, replacing any query parameter of that name, so
                        // a param item named id can match. The entry stays in the caller's map for
                        // later rules in this call and for the caller itself.
                        for (Map.Entry<String, String> entry : antPathMatcher
                                .extractUriTemplateVariables(match, path)
                                .entrySet()) {
                            List<String> list = new ArrayList<String>();
                            list.add(entry.getValue());
                            queryParams.put(entry.getKey(), list);
                        }
                        boolean matchSuccess = matchPathRestRule(restRule,
                                queryParams, headers, bodyContent);
                        if (matchSuccess) {
                            contentMatched = true;
                        }
                        calculateTimeAndAddResult(startTime, matchSuccess,
                                resultList, restRule);
                    } else {
                        // A path that fits no pattern still records a failed result for the rule.
                        calculateTimeAndAddResult(startTime, false, resultList,
                                restRule);
                    }
                }
            }

            // When any content rule of this group matched, the group's percent rules add no
            // results; one value is still drawn from random here.
            if (contentMatched) {
                random.nextInt(100);
            } else {
                for (RestRule restRule : rateRules) {
                    // With several items, one is chosen by weight: draw 0 to 99 and subtract the
                    // rates in order until the remainder drops below zero. With rates 30 and 50
                    // and a draw of 40, the remainder goes to 10 and then to -40, so the second
                    // item wins.
                    if (restRule.getRestItems().size() > 1) {
                        int[] weights = new int[restRule.getRestItems().size()];
                        int firstWeight = restRule.getRestItems().get(0).getRate();
                        weights[0] = firstWeight;
                        for (int weightIndex = 1; weightIndex < weights.length; weightIndex++) {
                            weights[weightIndex] = restRule.getRestItems().get(weightIndex)
                                    .getRate();
                        }
                        // If the rates sum to less than 100, a high draw never goes negative and
                        // this rule adds no result at all.
                        int offset = random.nextInt(100);
                        for (int weightIndex = 0; weightIndex < weights.length; weightIndex++) {
                            offset -= weights[weightIndex];
                            if (offset < 0) {
                                // The chosen item's operator becomes the result's only tag and the
                                // priority is 0, in place of the rule's own tags and priority.
                                calculateTimeAndAddResult(
                                        startTime,
                                        true,
                                        resultList,
                                        restRule,
                                        Arrays.asList(restRule.getRestItems()
                                                .get(weightIndex).getOperator()), 0);
                                break;
                            }
                        }
                    } else {
                        LOGGER.debug("[SC] Condition is Percent and rate is "
                                + restRule.getRestItems().get(0).getRate());
                        // Matches when the draw is below the rate: a rate of 20 succeeds for draws
                        // 0 to 19, about one request in five. A failed draw is still recorded as
                        // an unmatched result.
                        boolean matchSuccess = random.nextInt(100)
                                - restRule.getRestItems().get(0).getRate() < 0;
                        calculateTimeAndAddResult(startTime, matchSuccess,
                                resultList, restRule);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Runs only the content half of parse on the given rules, with the same path-variable
     * injection into queryParams. Rules split off as percent add no results here.
     */
    public static List<CanaryMatchResult> parseHTTPRule(Random random,
                                                        String path, Map<String, List<String>> queryParams,
                                                        Map<String, List<String>> headers,
                                                        String bodyContent,
                                                        List<RestRule> allHttpRules) {
        List<CanaryMatchResult> resultList = new ArrayList<CanaryMatchResult>();
        List<RestRule> rateRules = new ArrayList<RestRule>();
        List<RestRule> contentRules = new ArrayList<RestRule>();
        for (int i = 0; i < allHttpRules.size(); i++) {
            RestRule restRule = allHttpRules.get(i);
            if (restRule.getTriggerPolicy().equalsIgnoreCase("percent")) {
                rateRules.add(restRule);
            } else {
                contentRules.add(restRule);
            }
        }

        boolean contentMatched = false;
        long startTime = System.currentTimeMillis();
        LOGGER.debug("[HTTP] http params: " + queryParams);
        LOGGER.debug("[HTTP] http header: " + headers);

        for (RestRule restRule : contentRules) {
            LOGGER.debug("[HTTP] Condition is Content, now start to check");
            LOGGER.debug("[HTTP] Rule Path: " + restRule.getPath()
                    + ", request path: " + path);
            String rulePath = restRule.getPath();
            if (StringUtils.isEmpty(restRule.getPath())) {
                boolean matchSuccess = matchPathRestRule(restRule,
                        queryParams, headers, bodyContent);
                if (matchSuccess) {
                    contentMatched = true;
                }
                calculateTimeAndAddResult(startTime, matchSuccess, resultList,
                        restRule);
            } else {
                String match = CanaryUtil.getMatchingPattern(rulePath, path);
                if (match != null) {
                    AntPathMatcher antPathMatcher = new AntPathMatcher();
                    for (Map.Entry<String, String> entry : antPathMatcher
                            .extractUriTemplateVariables(match, path)
                            .entrySet()) {
                        List<String> list = new ArrayList<String>();
                        list.add(entry.getValue());
                        queryParams.put(entry.getKey(), list);
                    }
                    boolean matchSuccess = matchPathRestRule(restRule,
                            queryParams, headers, bodyContent);
                    if (matchSuccess) {
                        contentMatched = true;
                    }
                    calculateTimeAndAddResult(startTime, matchSuccess,
                            resultList, restRule);
                } else {
                    calculateTimeAndAddResult(startTime, false, resultList,
                            restRule);
                }
            }
        }

        // Both branches return the same list; the matched branch only consumes one draw from
        // random.
        if (contentMatched) {
            random.nextInt(100);
            return resultList;
        } else {
            return resultList;
        }
    }

    /**
     * Splits on & and then on =, keeps only pairs with a non-empty value, and does no URL
     * decoding: "a=1&a=2&b&c=" gives a mapped to [1, 2], while b and c are dropped. A null or
     * blank query gives an empty, modifiable map.
     */
    public static Map<String, List<String>> parseQuery2Map(String query) {
        Map<String, List<String>> queryParams = new HashMap<String, List<String>>();
        if (query == null || query.trim().equals("")) {
            return queryParams;
        }
        String[] keyValuePair = query.split("&");
        for (String keyValue : keyValuePair) {
            // A value containing '=' is cut at it, so "d=x=y" stores only x for d.
            String[] kvPair = keyValue.split("=");
            if (kvPair.length > 1) {
                List<String> list = null;
                if (!queryParams.containsKey(kvPair[0])) {
                    list = new ArrayList<String>();
                    queryParams.put(kvPair[0], list);
                } else {
                    list = queryParams.get(kvPair[0]);
                }
                list.add(kvPair[1]);
            }
        }

        return queryParams;
    }

    /**
     * Counts how many of the rule's items the request satisfies, then applies the rule's
     * condition. AND needs every item, OR needs at least one, and any other condition fails. A
     * rule with no items passes under AND, since 0 equals 0.
     */
    private static boolean matchPathRestRule(RestRule restRule,
                                             Map<String, List<String>> queryParams, Map<String, List<String>> headers, String bodyContent) {
        boolean matchSuccess = false;
        int matchCount = 0;
        for (int index = 0; index < restRule.getRestItems().size(); index++) {
            RestItem item = restRule.getRestItems().get(index);
            // A param item is checked against the first value of the query parameter with the same
            // name. Path template variables injected by the callers are found here too.
            if ("param".equalsIgnoreCase(item.getType().toLowerCase())
                    && queryParams != null && !queryParams.isEmpty()) {
                for (String keyValue : queryParams.keySet()) {
                    List<String> val = queryParams.get(keyValue);
                    if (item.getName().equals(keyValue)
                            && CanaryUtil.paramMatch(item, val.get(0))) {
                        matchCount++;
                    }
                }
            } else if ("cookie".equalsIgnoreCase(item.getType().toLowerCase())
                    && headers != null
                    && !CollectionUtils.isEmpty(headers.get("Cookie"))) {
                // Each Cookie header value is searched for the cookie named by the item, and each
                // value that yields a non-empty, matching cookie adds one to the count.
                for (String cookieContent : headers.get("Cookie")) {
                    String cookieResult = CanaryUtil.parseCookie(cookieContent,
                            item.getName());
                    if (!StringUtils.isEmpty(cookieResult)
                            && CanaryUtil.paramMatch(item, cookieResult)) {
                        matchCount++;
                    }
                }
            } else if ("header".equalsIgnoreCase(item.getType().toLowerCase())
                    && headers != null
                    && !CollectionUtils.isEmpty(headers.get(item.getName()))) {
                // Only the first value of the header whose key equals the item name is compared.
                if (CanaryUtil.paramMatch(item, headers.get(item.getName())
                        .get(0))) {
                    matchCount++;
                }
            } else if ("body".equalsIgnoreCase(item.getType().toLowerCase())
                    && bodyContent != null) {
                // The body is reparsed as JSON for each body item, and the item name selects the
                // value to compare through getBodyValueByIndicator. A null body, name or selected
                // value leaves the item unmatched.
                String indicator = item.getName();
                if (indicator != null) {
                    JSONObject jsonObjectBodyContent = null;
                    try {
                        jsonObjectBodyContent = JSONObject
                                .parseObject(bodyContent);
                    } catch (Exception e) {
                        // An unparsable body leaves this item unmatched; the remaining items are
                        // still checked.
                        continue;
                    }
                    String value = CanaryUtil.getBodyValueByIndicator(
                            jsonObjectBodyContent, indicator);
                    if (value != null && CanaryUtil.paramMatch(item, value)) {
                        matchCount++;
                    }
                }
            }
        }
        if ((restRule.getCondition().equalsIgnoreCase("AND") && matchCount == restRule
                .getRestItems().size())
                || (restRule.getCondition().equalsIgnoreCase("OR") && matchCount > 0)) {
            LOGGER.debug("[SC] request info match success");
            matchSuccess = true;
        } else {
            LOGGER.debug("[SC] request info match fail");
        }
        return matchSuccess;
    }

    /**
     * Records the result with the rule's own tags and priority.
     */
    private static void calculateTimeAndAddResult(long startTime,
                                                  boolean matchSuccess, List<CanaryMatchResult> resultList,
                                                  RestRule restRule) {
        calculateTimeAndAddResult(startTime, matchSuccess, resultList,
                restRule, restRule.getTags(), restRule.getPriority());
    }

    /**
     * Keeps the rule's tags but uses the given priority.
     */
    private static void calculateTimeAndAddResult(long startTime,
                                                  boolean matchSuccess, List<CanaryMatchResult> resultList,
                                                  RestRule restRule, int priority) {
        calculateTimeAndAddResult(startTime, matchSuccess, resultList,
                restRule, restRule.getTags(), priority);
    }

    /**
     * Logs the elapsed time at warn level once it reaches CanaryConstants.WARN_TIME, and always at
     * debug level, then appends exactly one result. Unmatched results never carry data; matched
     * ones carry the rule's carry data only when it is non-null.
     */
    private static void calculateTimeAndAddResult(long startTime,
                                                  boolean matchSuccess, List<CanaryMatchResult> resultList,
                                                  RestRule restRule, List<String> tags, int priority) {
        long costTime = System.currentTimeMillis() - startTime;
        if (costTime >= CanaryConstants.WARN_TIME) {
            LOGGER.warn("[SC] Parse tag cost: " + costTime + " ms");
        }
        LOGGER.debug("[SC] Parse tag cost: " + costTime + " ms");
        if (!matchSuccess) {
            resultList.add(new CanaryMatchResult(restRule.getAppId(), tags,
                    false, priority));
        } else if (restRule.getCarryData() != null) {
            resultList.add(new CanaryMatchResult(restRule.getAppId(), tags,
                    true, restRule.getCarryData(), priority));
        } else {
            resultList.add(new CanaryMatchResult(restRule.getAppId(), tags,
                    true, priority));
        }
    }
}
