/*
 * Immutable request that carries exactly one of a whole virtual key or a key id. Each constructor
 * sets one field and leaves the other null, and toString reports an id either way.
 */
package com.solraria.kaas.library.external;

/**
 * Names the key to select, either by the key itself or by its id.
 */
public final class SelectVirtualKeyRequest {

    private final VirtualKey virtualKey;
    private final String virtualKeyId;

    public SelectVirtualKeyRequest(VirtualKey virtualKey) {
        this.virtualKey = virtualKey;
        this.virtualKeyId = null;
    }

    public SelectVirtualKeyRequest(String virtualKeyId) {
        this.virtualKey = null;
        this.virtualKeyId = virtualKeyId;
    }

    public VirtualKey getVirtualKey() {
        return virtualKey;
    }

    public String getVirtualKeyId() {
        return virtualKeyId;
    }

    @Override
    public String toString() {
        // The key's own id is preferred; a request built from a null VirtualKey falls back to the
        // null id field and prints 'null'.
        return "SelectVirtualKeyRequest{virtualKeyId='"
                + (virtualKey != null ? virtualKey.getId() : virtualKeyId) + "'}";
    }
}
