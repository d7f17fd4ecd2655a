/*
 * Decrypts a stream of 16-byte ciphertext blocks with the tables from AesTables and serves the
 * plaintext through InputStream reads. Every read, skip and available call goes through
 * fillBuffer. fillBuffer decrypts one block into plain and reads one byte ahead to spot the final
 * block. position and limit track what is left of plain, and on the last block limit is cut by a
 * padding count.
 */
package com.app.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends FilterInputStream {
    private final int[] roundKeys;
    private final int[] state = new int[4];
    private final byte[] block = new byte[16];
    private final byte[] plain = new byte[16];
    private final int rounds;
    private final byte[][] invIndices;
    /**
     * Lookahead byte; Integer.MAX_VALUE means none read yet, a value read() never returns.
     */
    private int nextByte = Integer.MAX_VALUE;
    /**
     * Starting at 16 marks the buffer as used up, so the first fillBuffer decrypts a block.
     */
    private int position = 16;
    private int limit = 16;
    private static final byte[] invSBox = AesTables.invSBox;
    private static final int[] td0 = AesTables.td0;
    private static final int[] td1 = AesTables.td1;
    private static final int[] td2 = AesTables.td2;
    private static final int[] td3 = AesTables.td3;

    public DecryptingInputStream(InputStream inputStream, int rounds, byte[] key, byte[][] indices) {
        super(inputStream);
        this.rounds = rounds;
        this.roundKeys = AesTables.expandKey(key, rounds);
        this.invIndices = DecryptingInputStream.invertIndices(indices);
    }

    @Override
    public final int read() throws IOException {
        this.fillBuffer();
        if (this.position >= this.limit) {
            return -1;
        }
        return this.plain[this.position++] & 0xFF;
    }

    @Override
    public final int read(byte[] bArr) throws IOException {
        return this.read(bArr, 0, bArr.length);
    }

    @Override
    public final int read(byte[] bArr, int off, int len) throws IOException {
        // Returns the count copied, i - off; for off 2 and len 10 stopping at i 7 that is 5. It
        // returns -1 only when nothing was copied, and len 0 returns 0.
        int end = off + len;
        for (int i = off; i < end; ++i) {
            this.fillBuffer();
            if (this.position >= this.limit) {
                if (i == off) return -1;
                return len - (end - i);
            }
            bArr[i] = this.plain[this.position++];
        }
        return len;
    }

    @Override
    public final long skip(long n) throws IOException {
        long count = 0L;
        while (count < n) {
            if (this.read() == -1) return count;
            ++count;
        }
        return count;
    }

    @Override
    public final int available() throws IOException {
        // Can block or throw, since it may decrypt the next block.
        this.fillBuffer();
        return this.limit - this.position;
    }

    @Override
    public final void close() throws IOException {
        super.close();
    }

    @Override
    public final synchronized void mark(int readlimit) { }

    @Override
    public final synchronized void reset() throws IOException { }

    @Override
    public final boolean markSupported() {
        return false;
    }

    /**
     * Inverts each column: {1, 2, 3, 0} becomes {3, 0, 1, 2}. Each column must hold 0 to length -
     * 1 once; an out-of-range value throws, and a repeat leaves a slot at 0.
     */
    private static byte[][] invertIndices(byte[][] indices) {
        byte[][] inv = new byte[indices.length][];
        for (int c = 0; c < indices.length; ++c) {
            inv[c] = new byte[indices[c].length];
            byte[] column = inv[c];
            for (int r = 0; r < indices[c].length; ++r) {
                int nibble = indices[c][r];
                column[nibble] = (byte) r;
            }
        }
        return inv;
    }

    private int fillBuffer() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        // A partly read or shortened final block is left as it is.
        if (this.position == 16) {
            this.block[0] = (byte) this.nextByte;
            // An empty stream lands here and throws IllegalStateException instead of reporting end
            // of stream.
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int total = 1;
            while (true) {
                // The stream may return fewer bytes than asked, so reading continues until 16 are
                // present or it returns 0 or -1.
                int n = this.in.read(this.block, total, 16 - total);
                if (n <= 0) break;
                if ((total += n) < 16) continue;
                break;
            }
            if (total < 16) {
                throw new IllegalStateException("unexpected block size");
            }
            this.decryptBlock(this.block, this.plain);
            this.nextByte = this.in.read();
            this.position = 0;
            // on the last block, the final plaintext byte holds the padding length
            if (this.nextByte < 0) {
                // A final byte of 5 leaves limit 11, and 16 makes the block empty.
                int padding = this.plain[15] & 0xFF;
                if (padding > 16) {
                    throw new IllegalStateException("unexpected block size");
                }
                this.limit = 16 - padding;
            } else {
                this.limit = 16;
            }
        }
        return this.limit;
    }

    private void decryptBlock(byte[] in, byte[] out) {
        // Loads four big-endian words and adds the first decryption key, the last encryption round
        // key.
        this.state[0] = in[0] << 24 | (in[1] & 0xFF) << 16 | (in[2] & 0xFF) << 8 | in[3] & 0xFF;
        this.state[0] = this.state[0] ^ this.roundKeys[0];
        this.state[1] = in[4] << 24 | (in[5] & 0xFF) << 16 | (in[6] & 0xFF) << 8 | in[7] & 0xFF;
        this.state[1] = this.state[1] ^ this.roundKeys[1];
        this.state[2] = in[8] << 24 | (in[9] & 0xFF) << 16 | (in[10] & 0xFF) << 8 | in[11] & 0xFF;
        this.state[2] = this.state[2] ^ this.roundKeys[2];
        this.state[3] = in[12] << 24 | (in[13] & 0xFF) << 16 | (in[14] & 0xFF) << 8 | in[15] & 0xFF;
        this.state[3] = this.state[3] ^ this.roundKeys[3];
        int rk = 4;
        for (int r = 1; r < this.rounds; ++r, rk += 4) {
            // invIndices[b][j] picks the word giving byte b of new column j; (j - b) & 3 would be
            // the standard inverse row shift. The temporaries keep all four reads on the old
            // state.
            int t0 = td0[this.state[this.invIndices[0][0]] >>> 24] ^ td1[this.state[this.invIndices[1][0]] >>> 16 & 0xFF] ^ td2[this.state[this.invIndices[2][0]] >>> 8 & 0xFF] ^ td3[this.state[this.invIndices[3][0]] & 0xFF] ^ this.roundKeys[rk];
            int t1 = td0[this.state[this.invIndices[0][1]] >>> 24] ^ td1[this.state[this.invIndices[1][1]] >>> 16 & 0xFF] ^ td2[this.state[this.invIndices[2][1]] >>> 8 & 0xFF] ^ td3[this.state[this.invIndices[3][1]] & 0xFF] ^ this.roundKeys[rk + 1];
            int t2 = td0[this.state[this.invIndices[0][2]] >>> 24] ^ td1[this.state[this.invIndices[1][2]] >>> 16 & 0xFF] ^ td2[this.state[this.invIndices[2][2]] >>> 8 & 0xFF] ^ td3[this.state[this.invIndices[3][2]] & 0xFF] ^ this.roundKeys[rk + 2];
            int t3 = td0[this.state[this.invIndices[0][3]] >>> 24] ^ td1[this.state[this.invIndices[1][3]] >>> 16 & 0xFF] ^ td2[this.state[this.invIndices[2][3]] >>> 8 & 0xFF] ^ td3[this.state[this.invIndices[3][3]] & 0xFF] ^ this.roundKeys[rk + 3];
            this.state[0] = t0;
            this.state[1] = t1;
            this.state[2] = t2;
            this.state[3] = t3;
        }
        // After the loop rk is 4 * rounds, so ten rounds use keys 4-39 in the loop and 40-43 here,
        // with invSBox and no column mixing.
        int fk = this.roundKeys[rk];
        out[0] = (byte)(invSBox[this.state[this.invIndices[0][0]] >>> 24] ^ fk >>> 24);
        out[1] = (byte)(invSBox[this.state[this.invIndices[1][0]] >>> 16 & 0xFF] ^ fk >>> 16);
        out[2] = (byte)(invSBox[this.state[this.invIndices[2][0]] >>> 8 & 0xFF] ^ fk >>> 8);
        out[3] = (byte)(invSBox[this.state[this.invIndices[3][0]] & 0xFF] ^ fk);
        fk = this.roundKeys[rk+1];
        out[4] = (byte)(invSBox[this.state[this.invIndices[0][1]] >>> 24] ^ fk >>> 24);
        out[5] = (byte)(invSBox[this.state[this.invIndices[1][1]] >>> 16 & 0xFF] ^ fk >>> 16);
        out[6] = (byte)(invSBox[this.state[this.invIndices[2][1]] >>> 8 & 0xFF] ^ fk >>> 8);
        out[7] = (byte)(invSBox[this.state[this.invIndices[3][1]] & 0xFF] ^ fk);
        fk = this.roundKeys[rk+2];
        out[8] = (byte)(invSBox[this.state[this.invIndices[0][2]] >>> 24] ^ fk >>> 24);
        out[9] = (byte)(invSBox[this.state[this.invIndices[1][2]] >>> 16 & 0xFF] ^ fk >>> 16);
        out[10] = (byte)(invSBox[this.state[this.invIndices[2][2]] >>> 8 & 0xFF] ^ fk >>> 8);
        out[11] = (byte)(invSBox[this.state[this.invIndices[3][2]] & 0xFF] ^ fk);
        fk = this.roundKeys[rk+3];
        out[12] = (byte)(invSBox[this.state[this.invIndices[0][3]] >>> 24] ^ fk >>> 24);
        out[13] = (byte)(invSBox[this.state[this.invIndices[1][3]] >>> 16 & 0xFF] ^ fk >>> 16);
        out[14] = (byte)(invSBox[this.state[this.invIndices[2][3]] >>> 8 & 0xFF] ^ fk >>> 8);
        out[15] = (byte)(invSBox[this.state[this.invIndices[3][3]] & 0xFF] ^ fk);
    }
}
