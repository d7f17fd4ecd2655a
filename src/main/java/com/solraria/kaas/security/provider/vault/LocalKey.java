package com.solraria.kaas.security.provider.vault;

/**
 * A key the vault wraps and unwraps; {@code encrypted} holds its wrapped form.
 */
public abstract class LocalKey {

    protected byte[] encrypted;

    public byte[] getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(byte[] encrypted) {
        this.encrypted = encrypted;
    }
}
