package com.solraria.kaas.ble.exception;

/**
 * The authentication controller of a connection did not report success.
 */
public class BleAuthenticationException extends BleException {

    public BleAuthenticationException(String message) {
        super(message);
    }
}
