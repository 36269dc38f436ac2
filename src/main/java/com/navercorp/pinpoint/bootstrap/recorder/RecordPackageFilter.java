/*
 * Builds a filter from a comma-separated list of package prefixes. The filter accepts an object
 * when it is null, when its class name starts with one of the prefixes, or when it is a Map or
 * Collection. The build methods fall back to a filter that accepts everything when the context,
 * the config or the package list is missing or blank.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

import com.navercorp.pinpoint.bootstrap.config.RecordDataConfig;
import com.navercorp.pinpoint.bootstrap.context.recorder.RecorderContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class RecordPackageFilter implements RecordFilter {

    public final static String PACKAGE_PAGE_SPLIT = ",";

    private final Pattern packagePattern;

    private static final RecordFilter EMPTY_RECORD_FILTER = new EmptyRecordFilter();

    public RecordPackageFilter(final Pattern packagePattern) {
        this.packagePattern = Objects.requireNonNull(packagePattern, "packagePattern must no be null");
    }

    /**
     * Reads the package list from the context's record data config; a null context or config gives
     * the accept-all filter.
     */
    public static RecordFilter build(RecorderContext recorderContext) {
        if (recorderContext == null) {
            return EMPTY_RECORD_FILTER;
        }

        RecordDataConfig recordDataConfig = recorderContext.getRecordDataConfig();
        if (recordDataConfig == null) {
            return EMPTY_RECORD_FILTER;
        }
        return build(recordDataConfig.getGuavaFilterPackages());
    }

    public static RecordFilter build(String packages) {
        if (packages == null || packages.trim().isEmpty()) {
            return EMPTY_RECORD_FILTER;
        }
        // Blank entries are dropped and the rest trimmed, so " a.b , ,c " yields [a.b, c]. If no
        // entry remains, the accept-all filter is returned.
        String[] packageArray = packages.split(PACKAGE_PAGE_SPLIT);
        List<String> packageList = new ArrayList<>(packageArray.length);
        for (String s : packageArray) {
            if (s == null || s.trim().isEmpty()) {
                continue;
            }
            packageList.add(s.trim());
        }

        if (packageList.isEmpty()) {
            return EMPTY_RECORD_FILTER;
        }

        StringBuilder packagePatternStr = new StringBuilder();
        Iterator<String> iterator = packageList.iterator();
        while (iterator.hasNext()) {
            // Each prefix becomes ^prefix.* with its dots escaped, and the prefixes are joined by
            // |. For a.b and c the pattern is ^a\.b.*|^c.*. No separator follows a prefix, so a.b
            // also matches a class named a.bc.X.
            packagePatternStr
                .append("^")
                .append(
                    iterator.next().replaceAll("\\.", "\\\\\\.")
                )
                .append(".*");

            if (iterator.hasNext()) {
                packagePatternStr.append("|");
            }
        }
        return new RecordPackageFilter(Pattern.compile(packagePatternStr.toString()));
    }

    @Override
    public boolean isRecord(Object result) {
        // Null results are always accepted; matches() tests the whole fully qualified class name
        // against the pattern.
        if (result == null || packagePattern == null) {
            return true;
        }

        /**
         * 白名单中的，或者Map、集合
         */
        if (packagePattern.matcher(result.getClass().getName()).matches()) {
            return true;
        }

        // Maps and collections pass whatever their implementation class, e.g. a java.util.HashMap
        // when only com.example is configured.
        if (Map.class.isAssignableFrom(result.getClass()) || Collection.class.isAssignableFrom(result.getClass())) {
            return true;
        }

        return false;
    }

    /**
     * Used whenever no package restriction is configured; accepts every object.
     */
    static class EmptyRecordFilter implements RecordFilter {

        @Override
        public boolean isRecord(Object result) {
            return true;
        }
    }
}
