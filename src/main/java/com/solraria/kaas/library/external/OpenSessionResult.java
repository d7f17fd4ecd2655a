/*
 * isSuccessful is true only for SUCCESSFUL; both error values give false.
 */
package com.solraria.kaas.library.external;

public enum OpenSessionResult {
    SUCCESSFUL,
    UNKNOWN_ERROR,
    INVALID_SESSION_RESPONSE_TOKEN;

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }
}
