/*
 * Marks whether replayed data came from the root cache, a fuzzy cache lookup, or a datasource
 * search.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

public enum  ReplayDataFrom {
    ROOT_CACHE_REPLAY_DATA,
    ROOT_CACHE_FUZZY_REPLAY_DATA,
    SEARCH_REPLAY_DATASOURCE

}
