/*
 * Unchecked base of the Bluetooth layer's exceptions, so streams and callers need not declare
 * them.
 */
package com.solraria.kaas.ble.exception;

public class BleException extends RuntimeException {

    public BleException() {
        super();
    }

    public BleException(String message) {
        super(message);
    }

    public BleException(Throwable cause) {
        super(cause);
    }
}
