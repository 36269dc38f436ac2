package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import java.util.Map;

/**
 * Added by the agent to statements; method names are prefixed to avoid clashes.
 */
public interface BindValueAccessor {
    /**
     * Keys are parameter indexes, and BindValueUtils orders values by them.
     */
    void _$PINPOINT$_setBindValue(Map<Integer, String> bindValue);

    Map<Integer, String> _$PINPOINT$_getBindValue();
}
