/*
 * Pairs a secret key with its encrypted form in the inherited encrypted field; each constructor
 * fills only one of the two.
 */
package com.solraria.kaas.security.provider.vault;

import javax.crypto.SecretKey;

public class SdkSecretKey extends LocalKey {

    private SecretKey secretKey;

    public SdkSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    public SdkSecretKey(byte[] encrypted) {
        this.encrypted = encrypted;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }
}
