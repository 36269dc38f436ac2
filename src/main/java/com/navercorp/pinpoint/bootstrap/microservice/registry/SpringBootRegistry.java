/*
 * Static entry point that turns a registry type string into a Registry through a shared
 * RegistryFactory, then runs one operation on it: register, unregister, subscribe or unsubscribe.
 * setRegistryFactory must run before any other method. Until then getRegistryFactory returns null,
 * and each operation fails with a NullPointerException at newRegistry.
 */
package com.navercorp.pinpoint.bootstrap.microservice.registry;

public class SpringBootRegistry {
    /**
     * Static, so one factory serves every caller in the class loader; replacing it affects all
     * later calls.
     */
    private static RegistryFactory registryFactory;

    public static RegistryFactory getRegistryFactory() {
        return registryFactory;
    }

    public static void setRegistryFactory(RegistryFactory registryFactory) {
        SpringBootRegistry.registryFactory = registryFactory;
    }

    /**
     * Registry service-info to Registry. This method is for provider
     */
    public static void registry(String registryType) {
        RegistryFactory registryFactory = getRegistryFactory();
        // The factory is asked again on every call and no Registry is kept here, so whether
        // repeated calls reach the same registry depends on the factory.
        Registry registry = registryFactory.newRegistry(registryType);
        registry.doRegister();
    }

    /**
     * unRegistry service-info from registry
     */
    public static void unRegistry(String registryType) {
        RegistryFactory registryFactory = getRegistryFactory();
        Registry registry = registryFactory.newRegistry(registryType);
        registry.doUnregister();
    }

    /**
     * Subscribe from registry. This method is for consumer
     * @param serviceName the service-info which is caught
     */
    public static void subscribe(String serviceName, String registryType, NotifyListener listener) {
        RegistryFactory registryFactory = getRegistryFactory();
        Registry registry = registryFactory.newRegistry(registryType);
        registry.doSubscribe(serviceName, listener);
    }

    /**
     * Consumer-side counterpart of subscribe, resolving the registry the same way before detaching
     * the listener.
     */
    public static void unSubscribe(String serviceName, String registryType, NotifyListener listener) {
        RegistryFactory registryFactory = getRegistryFactory();
        Registry registry = registryFactory.newRegistry(registryType);
        registry.doUnsubscribe(serviceName, listener);
    }
}
