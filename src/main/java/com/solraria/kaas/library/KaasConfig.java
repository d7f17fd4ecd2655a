package com.solraria.kaas.library;

/**
 * Library-wide settings handed to every use case, and the encoding of numbers in the data the
 * backend signs.
 */
public final class KaasConfig {

    public KaasConfig() {
    }

    /**
     * @return the low {@code length} bytes of value, most significant first
     */
    public static byte[] toBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[length - 1 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
