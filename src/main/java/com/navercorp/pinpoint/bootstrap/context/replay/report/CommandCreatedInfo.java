/*
 * Start info for a command whose tasks have been created; it adds no members.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

public interface CommandCreatedInfo extends CommandStartInfo{
}
