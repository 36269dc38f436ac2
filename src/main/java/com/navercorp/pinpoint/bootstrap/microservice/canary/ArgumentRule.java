package com.navercorp.pinpoint.bootstrap.microservice.canary;

/**
 * Argument routing rule; held by app id in CanaryConstants, no member is read here.
 */
public class ArgumentRule {
}
