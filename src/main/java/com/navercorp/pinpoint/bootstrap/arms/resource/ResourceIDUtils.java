/*
 * Builds resource keys from identity hash codes; for example, pool id 3 and hash 12345 give
 * "3:12345".
 */
package com.navercorp.pinpoint.bootstrap.arms.resource;

public class ResourceIDUtils {

    public static String resourceIdWithPoolId(PoolID poolID, Object resource) {
        return poolID.getId() + ":" + System.identityHashCode(resource);
    }

    public static String resourceId(Object resource) {
        return String.valueOf(System.identityHashCode(resource));
    }
}
