/*
 * Gson sets the key from public_key. The string is returned as received, still encoded, or null if
 * absent.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * The backend (middleware) public key, Base64.
 */
public class GetMiddlewarePublicKeyJsonResponse {

    @SerializedName("public_key")
    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }
}
