package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle was found, but the connection did not complete within the timeout.
 */
public class KaaSBleConnectionTimeoutException extends KaaSBleException {

    public KaaSBleConnectionTimeoutException(long timeout) {
        super("Connection not established within " + timeout);
    }
}
