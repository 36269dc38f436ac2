/*
 * Shares one static concurrent map from any object key to the ParsingResult recorded for it,
 * readable and replaceable by every caller.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import com.navercorp.pinpoint.bootstrap.context.ParsingResult;
import com.navercorp.pinpoint.common.util.jsr166.ConcurrentWeakHashMap;

import java.util.concurrent.ConcurrentMap;

public class ParseResultInfos  {

    public static ConcurrentMap<Object, ParsingResult> results = new ConcurrentWeakHashMap<Object, ParsingResult>();

}
