/*
 * Process-wide list of regular expressions, loaded from a comma-separated string and checked by
 * contains. A read-write lock lets many checks run at once while setWhitelist replaces the list
 * exclusively.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AgentWhitelist {
    private static final PLogger logger = PLoggerFactory.getLogger(AgentWhitelist.class.getName());
    private static List<Pattern> patterns = new ArrayList<Pattern>();
    private static ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    public static void setWhitelist(String whitelist) {
        // Null leaves the current patterns untouched, while "" clears them so nothing matches.
        if (whitelist == null) {
            return;
        }

        rwLock.writeLock().lock();
        patterns.clear();
        if (whitelist.equals("")) {
            rwLock.writeLock().unlock();
            return;
        }

        // Each comma-separated piece is compiled on its own; an invalid one is logged and dropped
        // while the rest still load.
        for (String regex : whitelist.split(",")) {
            Pattern pattern = null;
            try {
                pattern = Pattern.compile(regex);
            } catch(PatternSyntaxException pe) {
                logger.warn("Failed to compile regex pattern: < " + regex + " >, ignored.");
            }
            if (pattern != null) {
                patterns.add(pattern);
            }
        }
        rwLock.writeLock().unlock();
    }

    public static boolean contains(String item) {
        rwLock.readLock().lock();
        for (Pattern pattern : patterns) {
            // find matches anywhere in the item, so "Foo" matches "com.example.FooBar" unless the
            // pattern is anchored.
            if (pattern.matcher(item).find()) {
                rwLock.readLock().unlock();
                return true;
            }
        }
        rwLock.readLock().unlock();
        return false;
    }
}
