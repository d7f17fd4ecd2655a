/*
 * Builds the AES lookup tables once at class load and turns a 16-byte key into the decryption
 * round keys used by DecryptingInputStream. The static initializer derives the S-box by walking
 * the nonzero elements of GF(2^8). From it, the initializer fills the inverse S-box, four rotated
 * inverse round tables and the round constants. expandKey runs the key schedule, then
 * buildDecryptKeys reorders those words for decryption using sBox and the td tables.
 */
package com.app.crypto;

public final class AesTables {
    static final byte[] invSBox = new byte[256];
    private static byte[] sBox = new byte[256];
    /**
     * td0 to td3 hold the same word rotated right by 0, 8, 16 and 24 bits, so one lookup per state
     * byte gives inverse substitution plus inverse column mixing for that byte's position.
     */
    static final int[] td0 = new int[256];
    static final int[] td1 = new int[256];
    static final int[] td2 = new int[256];
    static final int[] td3 = new int[256];
    private static int[] rcon = new int[10];

    static {
        int tmp;
        byte op = 1;
        byte oq = 1;
        // op is multiplied by 3 and oq divided by 3 in GF(2^8), so oq stays the inverse of op; the
        // loop ends when op returns to 1 after all 255 nonzero values.
        do {
            op = (byte) (op ^ op << 1 ^ ((op & 0x80) != 0 ? (byte) 0x1B : (byte) 0));
            oq = (byte) (oq ^ (oq << 1));
            oq = (byte) (oq ^ (oq << 2));
            oq = (byte) (oq ^ (oq << 4));
            oq = (byte) (oq ^ ((oq & 0x80) != 0 ? (byte) 0x09 : (byte) 0));

            int ap = op & 0xFF;
            int aq = oq & 0xFF;

            // The byte cast drops bits above 7, which turns each shift pair into an 8-bit rotation
            // of the inverse.
            sBox[ap] = (byte) (0x63 ^ aq ^ (aq << 1 | aq >> 7) ^ (aq << 2 | aq >> 6) ^
                    (aq << 3 | aq >> 5) ^ (aq << 4 | aq >> 4));

            if (ap == 1) {
                sBox[0] = 0x63;
                for (int i = 0; i < 256; ++i) {
                    int ai = sBox[i] & 0xFF;
                    invSBox[ai] = (byte) i;
                    int a2 = i << 1;
                    if (a2 >= 256) {
                        a2 = a2 ^ 0x11B;
                    }
                    int a4 = a2 << 1;
                    if (a4 >= 256) {
                        a4 = a4 ^ 0x11B;
                    }
                    int a8 = a4 << 1;
                    if (a8 >= 256) {
                        a8 = a8 ^ 0x11B;
                    }
                    int a9 = a8 ^ i;
                    // Packs 14, 9, 13 and 11 times i; for i = 1 this is 0x0E090D0B, stored at
                    // index sBox[1] so a lookup by a substituted byte finds its inverse-S-box
                    // value.
                    tmp = (a2 ^ (a4 ^ a8)) << 24 | a9 << 16 | (a9 ^ a4) << 8 | (a9 ^ a2);
                    td0[ai] = tmp;
                    td1[ai] = (tmp >>> 8) | (tmp << 24);
                    td2[ai] = (tmp >>> 16) | (tmp << 16);
                    td3[ai] = (tmp << 8) | (tmp >>> 24);
                }
                rcon[0] = 0x01000000;
                tmp = 1;
                // Doubling gives 1, 2, 4 up to 0x80, then 0x100 reduces to 0x1B and the last entry
                // is 0x36.
                for (int j = 1; j < 10; j++) {
                    tmp <<= 1;
                    if (tmp >= 256) {
                        tmp = tmp ^ 0x11B;
                    }
                    rcon[j] = tmp << 24;
                }
                break;
            }
        } while (true);
    }

    /**
     * Requires a 16-byte key and yields 4 * (rounds + 1) words, using one rcon entry per four
     * words, so ten rounds use all ten constants.
     */
    static int[] expandKey(byte[] key, int rounds) throws IllegalArgumentException {
        int k = 0;

        if (key.length != 16) {
            throw new IllegalArgumentException();
        }
        int[] e = new int[4 * (rounds + 1)];
        for (int i = 0; i < 4; i++) {
            e[i] = (key[k++] << 24) | ((key[k++] & 0xFF) << 16) | ((key[k++] & 0xFF) << 8) | (key[k++] & 0xFF);
        }
        int t = 4;
        int r = 0;
        while (t < e.length) {
            int temp = e[t - 1];
            if (t % 4 == 0) {
                // Rotates the previous word left one byte, substitutes each byte and adds the
                // round constant; the unmasked top byte's sign bits shift out past bit 31.
                temp = (sBox[((temp >>> 16) & 0xFF)] << 24 | (sBox[((temp >>> 8) & 0xFF)] & 0xFF) << 16 | (sBox[temp & 0xFF] & 0xFF) << 8 | (sBox[(temp >>> 24)] & 0xFF))  ^  rcon[r++];
            }
            e[t] = e[t - 4] ^ temp;
            t++;
        }
        return AesTables.buildDecryptKeys(key, e, rounds);
    }

    private static int[] buildDecryptKeys(byte[] key, int[] enc, int rounds) throws IllegalArgumentException {
        if (key.length != 16) {
            throw new IllegalArgumentException();
        }
        int address = 4;
        int[] dec = new int[4 * (rounds + 1)];
        // Copies the last round key first, then walks backward: after each group encrPtr sits
        // three past its start, so minus 7 reaches the previous group; ten rounds give words
        // 40-43, 36-39, down to 0-3.
        int encrPtr = 4 * rounds;
        int decrIndex = 0;
        dec[decrIndex++] = enc[encrPtr++];
        dec[decrIndex++] = enc[encrPtr++];
        dec[decrIndex++] = enc[encrPtr++];
        dec[decrIndex++] = enc[encrPtr];
        encrPtr -= 7;
        for (int n = 1; n < rounds; ++n) {
            int a0 = enc[encrPtr++];
            // td0[sBox[x]] cancels the table's inverse substitution, leaving only inverse column
            // mixing, which middle keys need because decryptBlock mixes before adding the key.
            dec[address++] = td0[sBox[a0 >>> 24] & 0xFF] ^ td1[sBox[a0 >>> 16 & 0xFF] & 0xFF] ^ td2[sBox[a0 >>> 8 & 0xFF] & 0xFF] ^ td3[sBox[a0 & 0xFF] & 0xFF];
            int a1 = enc[encrPtr++];
            dec[address++] = td0[sBox[a1 >>> 24] & 0xFF] ^ td1[sBox[a1 >>> 16 & 0xFF] & 0xFF] ^ td2[sBox[a1 >>> 8 & 0xFF] & 0xFF] ^ td3[sBox[a1 & 0xFF] & 0xFF];
            int a2 = enc[encrPtr++];
            dec[address++] = td0[sBox[a2 >>> 24] & 0xFF] ^ td1[sBox[a2 >>> 16 & 0xFF] & 0xFF] ^ td2[sBox[a2 >>> 8 & 0xFF] & 0xFF] ^ td3[sBox[a2 & 0xFF] & 0xFF];
            int a3 = enc[encrPtr];
            dec[address++] = td0[sBox[a3 >>> 24] & 0xFF] ^ td1[sBox[a3 >>> 16 & 0xFF] & 0xFF] ^ td2[sBox[a3 >>> 8 & 0xFF] & 0xFF] ^ td3[sBox[a3 & 0xFF] & 0xFF];
            encrPtr -= 7;
        }
        dec[address++] = enc[encrPtr++];
        dec[address++] = enc[encrPtr++];
        dec[address++] = enc[encrPtr++];
        dec[address] = enc[encrPtr];
        return dec;
    }

    /**
     * Returns one array per byte, least significant first, each holding that byte's 2-bit fields
     * low first; 0xE4 in the low byte gives {0, 1, 2, 3}.
     */
    public static byte[][] splitBytes(int value) {
        int ty;
        byte[][] transps = new byte[4][];
        for (int j = 0; j < 4; j++) {
            ty = value >>> (j << 3);
            transps[j] = new byte[]{
                    (byte) (ty & 3), (byte) (ty >> 2 & 3),
                    (byte) (ty >> 4 & 3), (byte) (ty >> 6 & 3)
            };
        }
        return transps;
    }
}
