package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import com.navercorp.pinpoint.bootstrap.context.ParsingResult;

/**
 * Added by the agent to statements; method names are prefixed to avoid clashes.
 */
public interface ParsingResultAccessor {
    ParsingResult _$PINPOINT$_getParsingResult();
}
