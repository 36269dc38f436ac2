/*
 * Finish info for a failed command, carrying its throwable and message.
 */
package com.navercorp.pinpoint.bootstrap.context.replay.report;

public interface CommandFailInfo extends CommandFinishInfo{
    Throwable getEx();
    String getMessage();
}
