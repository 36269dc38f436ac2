/*
 * Carries a caller's ids, flags, transaction type, source resource and baggage into the continued
 * trace; type, suggested type, source resource and baggage stay writable.
 */
package com.navercorp.pinpoint.bootstrap.context;

import java.util.Map;

/**
 * Identity of a trace as it crosses process boundaries; supplied by the agent.
 */
public interface TraceId {

    String getTransactionId();

    long getSpanId();

    long getParentSpanId();

    short getFlags();

    String getTxType();

    void setTxType(String txType);

    /**
     * TechBasedStemmingPolicy saves this type when getTxType is null or empty.
     */
    String getSuggettedTXType();

    void setSuggettedTXType(String txType);

    String getSrcResourceId();

    void setSrcResourceId(String srcResourceId);

    long getTraceIdHash();

    String getEagleEyeTraceId();

    String getEagleEyeRpcId();

    Map<String, String> baggageItems();

    void putBaggageItem(String key, String value);

    void withBaggage(Map<String, String> baggage);
}
