/*
 * Carries the outcome of one write as a single State value, created only through build.
 * isSuccessful reduces that State to a boolean.
 */
package com.solraria.kaas.core.security;

public class TlsWriteDataResponse {

    private final State state;

    private TlsWriteDataResponse(State state) {
        this.state = state;
    }

    /**
     * No null check is made, so build(null) gives a null getState.
     */
    public static TlsWriteDataResponse build(State state) {
        return new TlsWriteDataResponse(state);
    }

    /**
     * Only SUCCESSFUL counts. Every ERROR_ state, and a null state, returns false.
     */
    public boolean isSuccessful() {
        return state == State.SUCCESSFUL;
    }

    public State getState() {
        return state;
    }

    /**
     * SUCCESSFUL is the only constant without the ERROR_ prefix.
     */
    public enum State {
        SUCCESSFUL, ERROR_NO_DEVICE_CONNECTED, ERROR_NO_DEVICE_CAN_HANDLE_REQUEST, ERROR_BLE_COMMUNICATION_FAILED, ERROR_TIMEOUT, ERROR_UNKNOWN
    }
}
