/*
 * Renders bytes as lowercase hex, two digits per byte with no separators; null gives an empty
 * string.
 */
package com.solraria.kaas.security.core;

public final class HexUtil {
    
    public static String toHexString(byte[] bytes) {
        int nbBytes = ((bytes != null) ? ((bytes.length << 1) + 2) : 16);
        StringBuilder s = new StringBuilder(nbBytes);
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, so dropping the first keeps a leading
                // zero: 0x0A gives 266, then "10a", then "0a".
                s.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
        }

        return s.toString();
    }
}
