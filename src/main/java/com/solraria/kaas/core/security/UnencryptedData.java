/*
 * Holds a plaintext byte array; the constructor keeps the caller's array rather than a copy, and
 * getData returns that same reference.
 */
package com.solraria.kaas.core.security;

import androidx.annotation.NonNull;

public class UnencryptedData {

    private final byte[] data;

    public UnencryptedData(@NonNull final byte[] data) {
        this.data = data;
    }

    @NonNull
    public byte[] getData() {
        return this.data;
    }
}
