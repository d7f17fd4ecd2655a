package com.solraria.kaas.library.external;

/**
 * Result of a command sent to the vehicle. The vehicle reports a failure with a one-byte code.
 */
public enum CommandResult {
    SUCCESSFUL((byte) 0x00),
    ERROR_UNKNOWN((byte) 0xFF);

    private final byte code;

    CommandResult(byte code) {
        this.code = code;
    }

    /**
     * @return the result that the vehicle's code names, {@link #ERROR_UNKNOWN} for a code not known
     */
    public static CommandResult valueOf(byte code) {
        for (CommandResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return ERROR_UNKNOWN;
    }
}
