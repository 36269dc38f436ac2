package com.navercorp.pinpoint.bootstrap.microservice.registry;

/**
 * 一个用于生成具体注册中心的工厂
 */
public interface RegistryFactory {
    /**
     * 生成注册中心
     * @param registryType 注册中心类型
     * @return 将注册中心实例返回
     */
    Registry newRegistry(String registryType);
}
