/*
 * Carries the state of one write. isSuccessful is true only for SUCCESSFUL, so ERROR_UNKNOWN and a
 * null state both count as failure.
 */
package com.solraria.kaas.security.routing.desfire;

/**
 * The outcome of a write to the DESFire transport.
 */
public class DesfireWriteDataResponse {

    private final State state;

    private DesfireWriteDataResponse(State state) {
        this.state = state;
    }

    public static DesfireWriteDataResponse build(State state) {
        return new DesfireWriteDataResponse(state);
    }

    public boolean isSuccessful() {
        return state == State.SUCCESSFUL;
    }

    public State getState() {
        return state;
    }

    public enum State {
        SUCCESSFUL, ERROR_UNKNOWN
    }
}
