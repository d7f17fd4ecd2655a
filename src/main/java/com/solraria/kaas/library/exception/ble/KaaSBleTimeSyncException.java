/*
 * Subclass of KaaSBleException, so catching the base type also catches it; it has no message.
 */
package com.solraria.kaas.library.exception.ble;

public class KaaSBleTimeSyncException extends KaaSBleException {

    public KaaSBleTimeSyncException() {
        super();
    }
}
