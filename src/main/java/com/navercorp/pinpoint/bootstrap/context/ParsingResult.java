package com.navercorp.pinpoint.bootstrap.context;

/**
 * Result of parsing a SQL statement; supplied by the agent.
 */
public interface ParsingResult {
}
