/*
 * Wraps a payload to write. build is the only way to create one, and an array passed in is kept as
 * given, not copied.
 */
package com.solraria.kaas.security.routing.desfire;

/**
 * A frame to write to the DESFire transport.
 */
public class DesfireWriteDataRequest {

    private final byte[] payload;

    private DesfireWriteDataRequest(byte... payload) {
        this.payload = payload;
    }

    public static DesfireWriteDataRequest build(byte... payload) {
        return new DesfireWriteDataRequest(payload);
    }

    public byte[] getPayload() {
        return payload;
    }
}
