/*
 * Empty interface with no methods for implementers to provide.
 */
package com.navercorp.pinpoint.bootstrap.microservice.util;

public interface JsonUtilInterface {

}
