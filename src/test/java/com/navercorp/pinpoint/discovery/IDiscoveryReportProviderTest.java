/*
 * Checks that a provider registered in IDiscoveryReportProvider.REGISTRY gets onBeforeSend with
 * the builder, and that the registry hands back that same builder.
 */
package com.navercorp.pinpoint.discovery;

import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

public class IDiscoveryReportProviderTest {

    @Test
    public void registeredProvidersRunBeforeSend() {
        IDiscoveryReportProvider provider = mock(IDiscoveryReportProvider.class);
        IDiscoveryReportBuilder<String> builder = mock(IDiscoveryReportBuilder.class);
        IDiscoveryReportProvider.REGISTRY.register(provider);

        // assertSame requires the very instance passed in, not a copy.
        assertSame(builder, IDiscoveryReportProvider.REGISTRY.onBeforeSend(builder));
        verify(provider).onBeforeSend(builder);
    }
}
