package com.navercorp.pinpoint.bootstrap.context;

/**
 * Trace headers exchanged between agents; toString() gives the wire name, which is also used as a
 * baggage key, so every name is a plain header token.
 */
public enum Header {

    EAGLEEYE_RPC_ID("EagleEye-RpcID"),
    HTTP_APP_ID("X-Trace-App-Id"),
    HTTP_CALL_CHAIN("X-Trace-Call-Chain"),
    HTTP_DEST_RES_ID("X-Trace-Dest-Resource-Id"),
    HTTP_EP_HEADERS("X-Trace-EP-Headers"),
    HTTP_EP_X_SERVER_LATENCY("X-Trace-Server-Latency"),
    HTTP_FLAGS("X-Trace-Flags"),
    HTTP_FORCED_CALL_CHAIN("X-Trace-Forced-Call-Chain"),
    HTTP_MONITORING_GROUP("X-Trace-Monitoring-Group"),
    HTTP_PARENT_SPAN_ID("X-Trace-Parent-Span-Id"),
    HTTP_SPAN_ID("X-Trace-Span-Id"),
    HTTP_SRC_RESOURCE_ID("X-Trace-Src-Resource-Id"),
    HTTP_SUPPRESS_CALL_CHAIN("X-Trace-Suppress-Call-Chain"),
    HTTP_TRACE_ID("X-Trace-Id"),
    HTTP_TX_TYPE("X-Trace-Tx-Type"),
    HTTP_ZIPKIN_TRACE_ID("X-Trace-Zipkin-Trace-Id"),
    PARENT_APPLICATION_NAME("X-Trace-Parent-App"),
    PARENT_RPC_NAME("X-Trace-Parent-Rpc"),
    PROJECT_ID("X-Trace-Project-Id");

    /**
     * This is separate from Enum.name(), which still gives the constant name such as
     * HTTP_TRACE_ID.
     */
    private final String name;

    Header(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the wire name, so valueOf(toString()) fails: X-Trace-Id is not the constant name
        // HTTP_TRACE_ID.
        return name;
    }
}
