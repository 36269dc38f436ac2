/*
 * Checks that h2Local builds a LOCAL DatasourceInfo whose info string isH2Info accepts and
 * getH2DbName turns back into the database name. getH2DbName throws a RuntimeException for another
 * prefix or for info that is not LOCAL.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

import org.junit.Test;

import static org.junit.Assert.*;

public class LocalDatasourceUtilsTest {

    @Test
    public void h2NameRoundTrips() {
        DatasourceInfo info = LocalDatasourceUtils.h2Local("orders");
        assertEquals(DatasourceInfo.Type.LOCAL, info.type());
        assertTrue(LocalDatasourceUtils.isH2Info(info.getInfo()));
        assertEquals("orders", LocalDatasourceUtils.getH2DbName(info));
    }

    @Test
    public void rejectsBadPrefixAndNonLocalInfo() {
        assertFalse(LocalDatasourceUtils.isH2Info("MYSQL:orders"));
        // One case has the wrong prefix and a LOCAL type, the other the right prefix and a
        // perpetual type; both must throw.
        for (DatasourceInfo info : new DatasourceInfo[]{DatasourceInfo.local("MYSQL:orders"), DatasourceInfo.perpetual("H2:orders")}) {
            try {
                LocalDatasourceUtils.getH2DbName(info);
                fail(info.toString());
            } catch (RuntimeException expected) {
            }
        }
    }
}
