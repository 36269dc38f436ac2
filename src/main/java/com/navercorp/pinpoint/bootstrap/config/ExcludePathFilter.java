package com.navercorp.pinpoint.bootstrap.config;

import org.springframework.util.AntPathMatcher;

/**
 * Filters out the URLs that match an entry of a comma-separated list of Ant-style paths, such as
 * "/health,/static/**".
 */
public class ExcludePathFilter implements Filter<String> {

    private final AntPathMatcher matcher = new AntPathMatcher();
    private final String[] excludePaths;

    public ExcludePathFilter(String excludePathList) {
        // A null list throws here. Trailing commas add no entries, because split drops trailing
        // empty strings.
        this.excludePaths = excludePathList.split(",");
    }

    @Override
    public boolean filter(String url) {
        for (String excludePath : excludePaths) {
            // Entries are trimmed, so spaces after commas are allowed, and the first match wins.
            if (matcher.match(excludePath.trim(), url)) {
                return true;
            }
        }
        return false;
    }
}
