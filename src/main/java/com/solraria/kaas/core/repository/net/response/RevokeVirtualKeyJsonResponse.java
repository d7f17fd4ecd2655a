package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a revocation: the id of the revoked key.
 */
public class RevokeVirtualKeyJsonResponse {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
