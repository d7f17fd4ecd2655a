package com.solraria.kaas.library.external;

/**
 * The session request token that the app hands to its backend, which answers with a
 * {@link SessionResponse}.
 */
public final class SessionRequest {

    private final String token;

    public SessionRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "SessionRequest{token='" + token + "'}";
    }
}
