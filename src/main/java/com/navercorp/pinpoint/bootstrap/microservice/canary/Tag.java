package com.navercorp.pinpoint.bootstrap.microservice.canary;

/**
 * Routing tag parsed from request user data by CanaryUtil.parseTags; no member is read here.
 */
public class Tag {
}
