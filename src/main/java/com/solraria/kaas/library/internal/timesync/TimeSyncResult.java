package com.solraria.kaas.library.internal.timesync;

/**
 * Outcome of a vehicle clock synchronisation; SKIPPED when the connection asked for none.
 */
public enum TimeSyncResult {
    NOT_NEEDED,
    DONE,
    NEEDED_BUT_BAD_INTERNET_CONNECTION,
    NEEDED_BUT_NO_INTERNET_CONNECTION,
    SKIPPED
}
