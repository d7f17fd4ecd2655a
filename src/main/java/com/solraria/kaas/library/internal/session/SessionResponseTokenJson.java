package com.solraria.kaas.library.internal.session;

/**
 * JSON body of the session response token that the backend returns: where and how to reach it,
 * and its public key.
 */
public final class SessionResponseTokenJson {
    public ClearTextMessage clearTextMessage;
    public String backendPublicKey;

    public static final class ClearTextMessage {
        public String url;
        public String apiKey;
        public String secretKey;
    }
}
