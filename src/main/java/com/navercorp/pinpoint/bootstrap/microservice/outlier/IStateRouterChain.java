/*
 * Contract with a single loop method that takes a boolean flag.
 */
package com.navercorp.pinpoint.bootstrap.microservice.outlier;

public interface IStateRouterChain {

    void loop(boolean bool);
}
