/*
 * Builds RecordPackageFilter from a profiler property that lists packages, through a mocked
 * RecorderContext, and checks which result objects it accepts.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.config.RecordDataConfig;
import com.navercorp.pinpoint.bootstrap.context.recorder.RecorderContext;
import org.junit.Test;

import java.util.HashMap;
import java.util.Properties;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class RecordPackageFilterTest {

    private static RecordFilter filterFor(String packages) {
        Properties properties = new Properties();
        // A null list leaves the property unset, which covers the missing-list case.
        if (packages != null) {
            properties.setProperty("profiler.record.result.guava.filter.packages", packages);
        }
        RecordDataConfig recordDataConfig = RecordDataConfig.createRecordDataConfig(new DefaultProfilerConfig(properties));
        RecorderContext recorderContext = mock(RecorderContext.class);
        when(recorderContext.getRecordDataConfig()).thenReturn(recordDataConfig);
        return RecordPackageFilter.build(recorderContext);
    }

    @Test
    public void recordsListedPackagesMapsAndCollectionsOnly() {
        // The list has padding spaces and an empty entry between commas; CallApi sits in this
        // test's package, under the listed com.navercorp.pinpoint.bootstrap prefix.
        RecordFilter filter = filterFor(" org.example ,,com.navercorp.pinpoint.bootstrap");
        assertTrue(filter.isRecord(new CallApi("a")));
        // A map is accepted although java.util is not listed, null is accepted, and a String is
        // refused.
        assertTrue(filter.isRecord(new HashMap<String, String>()));
        assertTrue(filter.isRecord(null));
        assertFalse(filter.isRecord("text"));
    }

    @Test
    public void blankOrMissingListRecordsEverything() {
        assertTrue(filterFor(null).isRecord("text"));
        // A list made only of a separator and spaces behaves like no list.
        assertTrue(filterFor(" , ").isRecord("text"));
        // A null context also yields a filter that accepts everything.
        assertTrue(RecordPackageFilter.build((RecorderContext) null).isRecord("text"));
    }
}
