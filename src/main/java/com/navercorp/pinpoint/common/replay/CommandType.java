package com.navercorp.pinpoint.common.replay;

/**
 * Kind of a replay command.
 */
public enum CommandType {
}
