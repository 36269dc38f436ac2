package com.navercorp.pinpoint.bootstrap.microservice.registry;

/**
 * 服务注册的抽象接口
 */
public interface Registry {
    /**
     * 执行服务注册
     */
    void doRegister();


    /**
     * 反注册
     */
    void doUnregister();

    /**
     * Subscribe the listener to changes of the given service
     */
    void doSubscribe(String serviceName, NotifyListener listener);

    /**
     * Unsubscribe the listener from the given service
     */
    void doUnsubscribe(String serviceName, NotifyListener listener);


    /**
     * 当前注册中心是否可用
     * @return true 可用; false 不可用
     */
    boolean isAvailable();
}
