package com.solraria.kaas.library.external;

/**
 * The session response token from the backend, which opens the session.
 */
public final class SessionResponse {

    private final String token;

    public SessionResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
