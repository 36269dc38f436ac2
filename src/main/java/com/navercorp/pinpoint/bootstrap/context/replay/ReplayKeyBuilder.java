/*
 * Builds datasource keys of type K from recorder meta, and renders meta M as JSON or as search
 * attributes.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

import com.navercorp.pinpoint.bootstrap.context.RecorderMeta;

public interface ReplayKeyBuilder<K, M> extends RecorderMeta {

    K buildKey();

    M getMeta();

    short getDataType();

    String metaJson(M meta);

    String getSearchAttrs(M m);

}
