/*
 * String tokens for mock handling. They cover the operation kinds (return null, return JSON,
 * return callback, throw), the null literal, the force and exception markers, the method selectors
 * get, post and all, and the framework markers for Spring Cloud and Dubbo.
 */
package com.navercorp.pinpoint.bootstrap.microservice.mock;

public class Constants {
    /**
     * Operation names join their words with "+", as in "return+null".
     */
    public static final String OPER_RETURN_NULL = "return+null";
    public static final String OPER_RETURN_JSON = "return+json";
    public static final String OPER_RETURN_CALLBACK = "return+callback";
    public static final String OPER_THROW = "throw";

    public static final String NULL_VALUE = "null";

    public static final String FORCE_MARK = "force";

    public static final String ON_EXCEPTION_MARK = "exception";

    public static final String METHOD_GET = "get";

    public static final String METHOD_POST = "post";

    public static final String METHOD_ALL = "all";

    public static final String SC_MARK = "springcloud";
    public static final String DUBBO_MARK = "dubbo";

}
