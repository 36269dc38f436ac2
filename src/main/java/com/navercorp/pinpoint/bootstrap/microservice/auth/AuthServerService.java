/*
 * Declares one operation that maps a token string to another string.
 */
package com.navercorp.pinpoint.bootstrap.microservice.auth;

public interface AuthServerService {

    String parseToken(String token);

}
