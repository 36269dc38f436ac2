// Stand-in for the discovery record of the agent's Thrift protocol library, which no registry
// serves. Declaration only: the agent hands in the concrete class.
package com.huawei.apm.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;

public abstract class TDiscoveryInfo implements TBase<TDiscoveryInfo, TFieldIdEnum> {
}
