package com.navercorp.pinpoint.bootstrap;

/**
 * Adds Properties To Agent Information
 *
 */
public interface IAgentInformation {
    /**
     * Adds a named property to the agent information and returns a string result.
     */
    String addProperty(String name, String value);
    void removeProperty(String name);
}
