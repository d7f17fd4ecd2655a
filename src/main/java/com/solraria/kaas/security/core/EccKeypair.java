package com.solraria.kaas.security.core;

/**
 * A key pair made by the security core: the private key in the core's own encoding and the public
 * key as PEM text ending in "\n\0".
 */
public class EccKeypair {

    private final byte[] privateKey;
    private final byte[] publicKey;

    public EccKeypair(byte[] privateKey, byte[] publicKey) {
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
