package com.solraria.kaas.ble.exception;

/**
 * Android (from N on) refused the scan because scans were started too often.
 */
public class KaaSBleAndroidNTooOftenScanException extends BleException {

    public KaaSBleAndroidNTooOftenScanException() {
        super();
    }

    public KaaSBleAndroidNTooOftenScanException(Throwable cause) {
        super(cause);
    }
}
