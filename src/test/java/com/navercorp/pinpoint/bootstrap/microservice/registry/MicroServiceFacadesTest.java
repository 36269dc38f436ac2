/*
 * Checks that three static facades forward calls to whatever the agent installs:
 * SpringBootRegistry to the registry its factory builds, XdsServiceHelper to the installed
 * XdsService, and MetadataStore to handlers matched by name. Mockito mocks record the calls so
 * each can be verified.
 */
package com.navercorp.pinpoint.bootstrap.microservice.registry;

import com.navercorp.pinpoint.bootstrap.microservice.metadata.MetadataHandler;
import com.navercorp.pinpoint.bootstrap.microservice.metadata.MetadataStore;
import com.navercorp.pinpoint.bootstrap.microservice.metadata.MicroServiceMetaData;
import com.navercorp.pinpoint.bootstrap.microservice.xds.Endpoint;
import com.navercorp.pinpoint.bootstrap.microservice.xds.XdsService;
import com.navercorp.pinpoint.bootstrap.microservice.xds.XdsServiceHelper;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class MicroServiceFacadesTest {

    @Test
    public void facadesDelegateToWhatTheAgentSets() {
        RegistryFactory factory = mock(RegistryFactory.class);
        Registry nacos = mock(Registry.class);
        when(factory.newRegistry("nacos")).thenReturn(nacos);
        NotifyListener listener = mock(NotifyListener.class);
        // The factory must be set before any call. Each call then reaches the registry the factory
        // returns for "nacos".
        SpringBootRegistry.setRegistryFactory(factory);
        SpringBootRegistry.registry("nacos");
        SpringBootRegistry.subscribe("svc", "nacos", listener);
        SpringBootRegistry.unSubscribe("svc", "nacos", listener);
        SpringBootRegistry.unRegistry("nacos");
        verify(nacos).doRegister();
        verify(nacos).doSubscribe("svc", listener);
        verify(nacos).doUnsubscribe("svc", listener);
        verify(nacos).doUnregister();

        XdsService first = mock(XdsService.class);
        List<Endpoint> endpoints = Collections.singletonList(mock(Endpoint.class));
        when(first.getEndpoints("cluster")).thenReturn(endpoints);
        XdsServiceHelper.setXdsService(first);
        // The second service set here is ignored, so endpoints still come from the first.
        XdsServiceHelper.setXdsService(mock(XdsService.class));
        assertSame(endpoints, XdsServiceHelper.getEndpoints("cluster"));

        MetadataHandler handler = mock(MetadataHandler.class);
        // The handler's name decides which stored metadata it gets. Only the REPORT_TYPE store
        // reaches it, so handle is verified once although store runs twice.
        when(handler.getName()).thenReturn(MetadataStore.REPORT_TYPE);
        MicroServiceMetaData metaData = mock(MicroServiceMetaData.class);
        MetadataStore.addHandler(handler);
        MetadataStore.store(MetadataStore.REPORT_TYPE, metaData);
        MetadataStore.store("other", metaData);
        MetadataStore.online();
        MetadataStore.gracefulShutDown();
        verify(handler).handle(metaData);
        verify(handler).online();
        verify(handler).stop();
        // After removal, online does not reach the handler again; its single online call stays the
        // one before. start is never called by these operations.
        MetadataStore.remove(handler);
        MetadataStore.online();
        verify(handler).online();
        verify(handler, never()).start();
    }
}
