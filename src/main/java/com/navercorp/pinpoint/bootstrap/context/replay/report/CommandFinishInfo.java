/*
 * Base of command outcomes, linking back to the created command info.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

public interface CommandFinishInfo {
    CommandCreatedInfo getCommandInfo();
}
