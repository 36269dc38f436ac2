/*
 * Profiler configuration that can be updated at runtime from remote ACM pushes.
 * refreshDynamicConfig merges changed keys into the shared properties and notifies two listener
 * groups in order: remote-only listeners see just the changed keys, then the inherited values are
 * re-read and ordinary listeners see the full set. Gray-release strings go unchanged to a separate
 * listener list. Every listener call for properties receives one shared context map.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.bootstrap.config.listener.DiamondChangeListener;
import com.navercorp.pinpoint.bootstrap.config.listener.PVGrayDiamondChangeListener;
import com.navercorp.pinpoint.bootstrap.config.listener.RemoteOnlyConfig;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.arms.util.logger.ArmsApmConstants;
import com.navercorp.pinpoint.common.util.PropertyUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DiamondProfilerConfig extends DefaultProfilerConfig{
    private static final PLogger logger = PLoggerFactory.getLogger(DefaultProfilerConfig.class.getName());
    private String acmTenant;
    private String regionId;
    private String microserviceAcmNamespace = "YOUR_MICROSERVICE_NAMESPACE_ID";
    private final String propertyFile;
    /**
     * Listeners not marked RemoteOnlyConfig; they receive the full merged properties after the
     * re-read.
     */
    private List<com.navercorp.pinpoint.bootstrap.config.listener.DiamondChangeListener> listeners;
    /**
     * Listeners marked RemoteOnlyConfig; they receive only the keys in the current update.
     */
    private List<com.navercorp.pinpoint.bootstrap.config.listener.DiamondChangeListener> remoteOnlyListeners;
    private List<com.navercorp.pinpoint.bootstrap.config.listener.PVGrayDiamondChangeListener> pvGrayListeners;

    /**
     * The same map is passed to every listener on every refresh, so it can carry state between
     * listeners and across refreshes.
     */
    private Map<String, Object> context = new HashMap<String, Object>();

    /**
     * For example, with properties {a=1, b=2} and an update {b=3}, remote-only listeners get
     * {b=3}, ordinary listeners get {a=1, b=3}, and the merged properties are returned.
     */
    public Properties refreshDynamicConfig(Map<String, String> config) throws IOException {
        Properties props = new Properties();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            this.properties.setProperty(entry.getKey(), entry.getValue());
            props.setProperty(entry.getKey(), entry.getValue());
        }
        for (DiamondChangeListener remoteOnlyListener : this.remoteOnlyListeners) {
            remoteOnlyListener.action(props, context);
        }

        props = null;
        // Re-derives the inherited values from the merged properties between the two listener
        // passes, so only the ordinary listeners run after the inherited getters reflect the
        // update.
        readPropertyValues();
        for (DiamondChangeListener listener : this.listeners) {
            listener.action(this.properties, context);
        }
        return this.properties;
    }


    /**
     * Hands the raw string to each gray-release listener in registration order, without touching
     * the properties.
     */
    public void refreshPVDynamicConfig(String config) throws IOException {
        if (this.pvGrayListeners != null) {
            for (PVGrayDiamondChangeListener pvGrayDiamondChangeListener : this.pvGrayListeners) {
                pvGrayDiamondChangeListener.action(config);
            }
        }
    }


    public String getAcmTenant() {
        return acmTenant;
    }

    public void setAcmTenant(String acmTenant) {
        this.acmTenant = acmTenant;
    }

    public String getMicroserviceAcmNamespace() {
        return microserviceAcmNamespace;
    }

    public void setMicroserviceAcmNamespace(String microserviceAcmNamespace) {
        this.microserviceAcmNamespace = microserviceAcmNamespace;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public DiamondProfilerConfig(Properties properties, String propertyFile) {
        // The same Properties object becomes the live store, so later refreshes change the
        // caller's instance too.
        super(properties);
        this.properties = properties;
        this.propertyFile = propertyFile;
        this.acmTenant = properties.getProperty("profiler.acm.tenant");
        this.regionId = properties.getProperty("profiler.acm.region.id");
        // Publishes the region id through a static constant at construction time.
        ArmsApmConstants.regionId = regionId;
        this.microserviceAcmNamespace = properties.getProperty("profiler.acm.microservice.namespace", "YOUR_MICROSERVICE_NAMESPACE_ID");
        this.listeners = new ArrayList<DiamondChangeListener>();
        this.remoteOnlyListeners = new ArrayList<DiamondChangeListener>();
        this.pvGrayListeners = new ArrayList<PVGrayDiamondChangeListener>();
    }


    /**
     * Missing files and other I/O errors are logged as warnings and rethrown unchanged.
     */
    public static ProfilerConfig load(String pinpointConfigFileName) throws IOException {
        try {
            Properties properties = PropertyUtils.loadProperty(pinpointConfigFileName);
            return new DiamondProfilerConfig(properties, pinpointConfigFileName);
        } catch (FileNotFoundException fe) {
            if (logger.isWarnEnabled()) {
                logger.warn(pinpointConfigFileName + " file does not exist. Please check your configuration.");
            }
            throw fe;
        } catch (IOException e) {
            if (logger.isWarnEnabled()) {
                logger.warn(pinpointConfigFileName + " file I/O error. Error:" + e.getMessage(), e);
            }
            throw e;
        }
    }

    @Override
    public String getLogLevel() {
        logger.warn("[Diamond] get log level:{}", super.getLogLevel());
        return super.getLogLevel();
    }

    @Override
    public void addListener(DiamondChangeListener listener) {
        if (listener != null) {
            // Routing uses the RemoteOnlyConfig marker. Null is ignored, and the same listener
            // added twice is notified twice.
            if (listener instanceof RemoteOnlyConfig) {
                this.remoteOnlyListeners.add(listener);
            } else {
                this.listeners.add(listener);
            }
        }
    }

    @Override
    public void addPVGrayListener(PVGrayDiamondChangeListener listener) {
        if(listener != null) {
            this.pvGrayListeners.add(listener);
        }
    }

}
