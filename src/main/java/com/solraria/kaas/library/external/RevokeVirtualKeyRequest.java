/*
 * Immutable holder of the id of the key to revoke. toString quotes the id, so a null id prints as
 * id='null'.
 */
package com.solraria.kaas.library.external;

public final class RevokeVirtualKeyRequest {

    private final String id;

    public RevokeVirtualKeyRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RevokeVirtualKeyRequest{id='" + id + "'}";
    }
}
