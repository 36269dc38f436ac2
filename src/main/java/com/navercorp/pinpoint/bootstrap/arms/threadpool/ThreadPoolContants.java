/*
 * Four public string constants, each a framework name, grouped for the thread pool package.
 */
package com.navercorp.pinpoint.bootstrap.arms.threadpool;

public class ThreadPoolContants {
    public final static String TOMCAT = "Tomcat";
    public final static String HSF = "HSF";
    public final static String DUBBO = "Dubbo";
    public final static String JEDIS = "Jedis";
}
