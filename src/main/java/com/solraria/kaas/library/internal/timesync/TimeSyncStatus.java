package com.solraria.kaas.library.internal.timesync;

/**
 * The vehicle's clock status, as the first byte of its time status resource reports it.
 */
public enum TimeSyncStatus {
    SYNCHRONISED((byte) 0),
    NEEDED((byte) 1);

    private final byte code;

    TimeSyncStatus(byte code) {
        this.code = code;
    }

    /**
     * @throws IllegalArgumentException for a code that names no status
     */
    public static TimeSyncStatus fromCode(byte code) {
        for (TimeSyncStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown time status " + code);
    }
}
