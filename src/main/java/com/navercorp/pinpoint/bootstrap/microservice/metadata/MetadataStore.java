/*
 * Process-wide registry that routes metadata to handlers by name and sends stop and online to
 * every registered handler. A single private instance holds a HashMap from handler name to
 * handler, and all the static methods work on that map.
 */
package com.navercorp.pinpoint.bootstrap.microservice.metadata;

import java.util.HashMap;
import java.util.Map;

public class MetadataStore {

    public static final String REPORT_TYPE = "report";

    private static final MetadataStore SINGLETON = new MetadataStore();

    /**
     * Keyed by getName(). Adding a handler whose name is already present replaces the earlier one,
     * and remove drops whichever handler currently holds that name.
     */
    private Map<String, MetadataHandler> handlerMap = new HashMap<>();

    public static void addHandler(MetadataHandler handler) {
        SINGLETON.handlerMap.put(handler.getName(), handler);
    }

    public static void remove(MetadataHandler handler) {
        SINGLETON.handlerMap.remove(handler.getName());
    }

    public static void store(String handlerName, MicroServiceMetaData metadata) {
        // If no handler has this name, the metadata is dropped without any error.
        MetadataHandler metadataHandler = SINGLETON.handlerMap.get(handlerName);
        if (metadataHandler != null) {
            metadataHandler.handle(metadata);
        }
    }

    public static void gracefulShutDown() {
        // Handlers are visited in HashMap iteration order, not in the order they were registered.
        for (String handlerName : SINGLETON.handlerMap.keySet()) {
            MetadataHandler metadataHandler = SINGLETON.handlerMap.get(handlerName);
            if (metadataHandler != null) {
                metadataHandler.stop();
            }
        }
    }

    public static void online() {
        for (String handlerName : SINGLETON.handlerMap.keySet()) {
            MetadataHandler metadataHandler = SINGLETON.handlerMap.get(handlerName);
            if (metadataHandler != null) {
                metadataHandler.online();
            }
        }
    }
}
