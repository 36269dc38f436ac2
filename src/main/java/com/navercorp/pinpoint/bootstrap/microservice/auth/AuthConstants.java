/*
 * Static constants and two process-wide ApplicationRule instances that any class can read, or
 * replace because neither field is final.
 */
package com.navercorp.pinpoint.bootstrap.microservice.auth;

public class AuthConstants {

    /**
     * 存储 dubbo 的鉴权规则
     */
    public static ApplicationRule dubboApplicationRule = new ApplicationRule();

    /**
     * 存储 spring cloud 的鉴权规则
     */
    public static ApplicationRule scApplicationRule = new ApplicationRule();

    public static final String MICRO_SERVICE_AUTH_APPID = "__micro.service.app.id__";

    public static final String ALL_SERVICE_NAME = "*";
}
