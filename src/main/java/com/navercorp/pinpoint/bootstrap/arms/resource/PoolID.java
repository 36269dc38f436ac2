package com.navercorp.pinpoint.bootstrap.arms.resource;

import lombok.Data;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool id object
 * id: sequence number of the connection pool object
 * instanceId: id of a single instance
 * poolType: type of connection pool
 */
@Data
public class PoolID {
    private static final AtomicInteger SEED = new AtomicInteger(0);
    /**
     * DUMMY also draws from SEED, so it usually takes id 1 and real pools start after it.
     */
    public static final PoolID DUMMY = new PoolID(EnumPoolType.DUMMY, "0");

    private final EnumPoolType poolType;
    private final String instanceId;

    private final int id;

    /**
     * Each instance gets a fresh id, so two PoolIDs with equal type and instanceId still differ in
     * equals and hashCode through id.
     */
    public PoolID(EnumPoolType poolType, String instanceId) {
        this.poolType = poolType;
        this.instanceId = instanceId;
        this.id = SEED.incrementAndGet();
    }

    /**
     * Falls back to DUMMY for null or targets not carrying a pool id, so callers never get null
     * from this path unless the accessor returns null.
     */
    public static PoolID getPoolID(Object target) {
        PoolID poolID = PoolID.DUMMY;
        if (target instanceof PoolIDAccessor) {
            poolID = ((PoolIDAccessor) target)._$PINPOINT$_getPoolID();
        }
        return poolID;
    }
}
