package com.navercorp.pinpoint.bootstrap.microservice.mock;

/**
 * A mock rule as held in MockRuleConstants; the tree reads none of its members.
 */
public class MseMockRule {
}
