package com.solraria.kaas.library.exception.ble;

/**
 * Base of the Bluetooth errors that the SDK hands to the app.
 */
public class KaaSBleException extends RuntimeException {

    public KaaSBleException() {
        super();
    }

    public KaaSBleException(String message) {
        super(message);
    }

    public KaaSBleException(Throwable cause) {
        super(cause);
    }
}
