package com.solraria.kaas.core.repository.net.internet;

/**
 * Last known state of the connection to the backend.
 */
public enum InternetConnectionState {
    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED
}
