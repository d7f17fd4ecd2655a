package com.solraria.kaas.ble.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;

import io.reactivex.Single;

/**
 * Authenticates a fresh connection before the device reports it as connected, and releases what
 * the authentication holds when the connection ends.
 */
public interface AuthenticationController {

    enum AuthenticationState {
        SUCCESSFUL,
        AUTHENTICATION_FAILED,
        ERROR_UNKNOWN;

        public boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }

    Single<AuthenticationState> authenticate(KaasBleConnection connection);

    void revoke();
}
