package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

/**
 * The result code a device puts in each transfer response.
 */
public enum SegProtocolError {
    NO_ERROR(0x00),
    RESOURCE_NOT_FOUND(0x01),
    UNKNOWN_ERROR(0xFF);

    private final int code;

    SegProtocolError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return this == NO_ERROR;
    }

    /**
     * Codes this side does not know read as UNKNOWN_ERROR.
     */
    public static SegProtocolError fromCode(int code) {
        for (SegProtocolError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }
}
