package com.solraria.kaas.security.internal;

/**
 * The device key pair as the security core uses it: the private key in the core's own encoding
 * and the public key as PEM text.
 */
public class KeyMaterial {

    private final byte[] privateKey;
    private final byte[] publicKey;

    public KeyMaterial(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }
}
