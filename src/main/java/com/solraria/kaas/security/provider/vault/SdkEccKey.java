/*
 * Holds a key pair either as plain private and public bytes or as one encrypted blob kept in the
 * inherited encrypted field. The blob holds a two-byte private length, a two-byte public length,
 * then the private bytes followed by the public bytes. mergeKeyPair builds that layout and the two
 * extract methods read it back.
 */
package com.solraria.kaas.security.provider.vault;

import com.solraria.kaas.security.Utils;

public class SdkEccKey extends LocalKey {

    /**
     * Offsets 0 and 2 hold the two length fields, so key bytes start at offset 4, which matches
     * the 4 added to the array size in mergeKeyPair.
     */
    private static final int PRIVATE_KEY_LENGTH_POSITION = 0;
    private static final int PUBLIC_KEY_LENGTH_POSITION = PRIVATE_KEY_LENGTH_POSITION + 2;
    private static final int PRIVATE_KEY_POSITION = PUBLIC_KEY_LENGTH_POSITION + 2;

    private byte[] privateKey;
    private byte[] publicKey;

    public SdkEccKey(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public SdkEccKey(byte[] encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Example: a 256-byte private part and a 256-byte public part give 516 bytes, with the lengths
     * at 0 and 2, the private bytes at 4..259 and the public bytes at 260..515.
     */
    static byte[] mergeKeyPair(byte[] privateKey, byte[] publicKey) {
        byte[] keyPair = new byte[privateKey.length + 4 + publicKey.length];

        byte[] privateKeyLength = Utils.intToByteArray(privateKey.length, Utils.INT16);
        byte[] publicKeyLength = Utils.intToByteArray(publicKey.length, Utils.INT16);

        System.arraycopy(privateKeyLength, 0, keyPair, PRIVATE_KEY_LENGTH_POSITION, 2);
        System.arraycopy(publicKeyLength, 0, keyPair, PUBLIC_KEY_LENGTH_POSITION, 2);

        System.arraycopy(privateKey, 0, keyPair, PRIVATE_KEY_POSITION, privateKey.length);
        System.arraycopy(publicKey, 0, keyPair, PRIVATE_KEY_POSITION + privateKey.length, publicKey.length);

        return keyPair;
    }

    /**
     * Takes the public key from the end of the blob rather than from just after the private key,
     * which matches the layout because nothing follows it; in the example above it copies from 516
     * - 256 = 260.
     */
    public static byte[] extractPublicKey(byte[] encrypted) {
        byte[] publicKeyLengthBytes = new byte[]{encrypted[PUBLIC_KEY_LENGTH_POSITION], encrypted[PUBLIC_KEY_LENGTH_POSITION + 1]};
        int publicKeyLength = Utils.byteArrayToInt(publicKeyLengthBytes);

        byte[] publicKey = new byte[publicKeyLength];
        System.arraycopy(encrypted, encrypted.length - publicKeyLength, publicKey, 0, publicKeyLength);

        return publicKey;
    }

    public static byte[] extractPrivateKey(byte[] encrypted) {
        byte[] privateKeyLengthBytes = new byte[]{encrypted[PRIVATE_KEY_LENGTH_POSITION], encrypted[PRIVATE_KEY_LENGTH_POSITION + 1]};
        int privateKeyLength = Utils.byteArrayToInt(privateKeyLengthBytes);

        byte[] privateKey = new byte[privateKeyLength];
        System.arraycopy(encrypted, PRIVATE_KEY_POSITION, privateKey, 0, privateKeyLength);

        return privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}
