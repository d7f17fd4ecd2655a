package com.solraria.kaas.library.external;

/**
 * BLE connection state of the selected key's vehicle; the names are those of the device's
 * connection state.
 */
public enum BleConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DISCONNECTING
}
