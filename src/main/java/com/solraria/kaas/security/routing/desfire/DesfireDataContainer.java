package com.solraria.kaas.security.routing.desfire;

/**
 * A frame received from the DESFire transport.
 */
public class DesfireDataContainer {

    private final byte[] payload;

    public DesfireDataContainer(byte... payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
