/*
 * Identity of a command: id, name, command text, creation time and command type.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

import com.navercorp.pinpoint.common.replay.CommandType;

public interface CommandStartInfo {
    long getId();

    String getName();

    String getCommand();

    long getCreateTime();

    CommandType getCommandType();
}
