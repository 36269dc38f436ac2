package com.navercorp.pinpoint.bootstrap.microservice.auth;

import com.navercorp.pinpoint.common.util.StringUtils;
import lombok.Data;

import java.util.List;

/**
 * Service auth rule set bound from the rule JSON; ApplicationRule.updateRule turns it into one
 * ServiceRule per method, path or "*".
 */
@Data
public class MseServiceAuth {
    /**
     * The rule set applies only when status is 1 and enable is true.
     */
    private int status;
    /**
     * Boxed: null when the JSON omits it, and unboxing null throws NullPointerException.
     */
    private Boolean enable;
    private String protocol;
    private List<AuthRule> authRule;

    /**
     * Black or white list of consumer app ids for all methods, one method or one path.
     */
    @Data
    public static class AuthRule {
        private Boolean all;
        private AuthMethod method;
        private String path;
        private boolean black;
        private List<String> appIds;

        /**
         * Named getBlack, not isBlack as Lombok would name it for a primitive boolean, and Lombok
         * then adds no isBlack.
         */
        public boolean getBlack() {
            return black;
        }
    }

    @Data
    public static class AuthMethod {
        private String name;

        /**
         * A null name is invalid, and so is an empty one.
         */
        public boolean valid() {
            return !StringUtils.isEmpty(name);
        }

        /**
         * The method name alone, which is the key couldPass is called with.
         */
        public String simpleName() {
            return name;
        }
    }
}
