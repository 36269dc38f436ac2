package com.navercorp.pinpoint.bootstrap.microservice.canary;

import lombok.Data;

/**
 * Custom tag rule: when the environment variable or system property called name passes the
 * strategy against val, the instance gets the tag env.
 */
@Data
public class DynamicRouterEnv {
    private EnvType type;
    private String name;
    /**
     * Compared as text with the value looked up under name.
     */
    private String val;
    private EnvStrategy strategy;
    private String env;
}
