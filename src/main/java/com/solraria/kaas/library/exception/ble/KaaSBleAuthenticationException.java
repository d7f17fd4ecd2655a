/*
 * Subclass of KaaSBleException, so catching the base type also catches it; it has no message.
 */
package com.solraria.kaas.library.exception.ble;

public class KaaSBleAuthenticationException extends KaaSBleException {

    public KaaSBleAuthenticationException() {
        super();
    }
}
