package com.navercorp.pinpoint.bootstrap.arms.resource;

/**
 * Method names are prefixed to avoid clashing with members of the classes that implement them.
 */
public interface PoolIDAccessor {
    /**
     * Set PoolId
     *
     * @param poolId pool id
     */
    void _$PINPOINT$_setPoolID(PoolID poolId);

    /**
     * Get PoolId
     */
    PoolID _$PINPOINT$_getPoolID();
}
