/*
 * Moves up to two values from an injected LegacyStore into an injected PreferenceStore. process
 * reads the primary value; if it is non-empty, it writes it, copies the secondary value only when
 * that is also non-empty, then clears the legacy store and logs. Static counters advance on each
 * migration and choose the path process takes. A private routine turns char data into log text
 * while holding a shared lock.
 */
package com.solraria.kaas.core.security.internal.storage;

import android.graphics.Color;
import android.media.AudioTrack;

import com.solraria.kaas.logging.Plop;

import javax.inject.Inject;

public final class CommandProcessor {
    // Counters that only steer branching.
    private static int branchSeed = 0;
    private static int branchState = 1;
    /**
     * Four round keys, read only by decode.
     */
    private static char key3 = 61634;
    private static char key1 = 46779;
    private static char key2 = 1665;
    private static char key0 = 32377;
    private final PreferenceStore preferenceStore;
    private final LegacyStore legacyStore;

    @Inject
    CommandProcessor(LegacyStore legacyStore, PreferenceStore preferenceStore) {
        this.legacyStore = legacyStore;
        this.preferenceStore = preferenceStore;
    }

    // Moves the stored values into the preference store, then clears the source.
    public final void process() {
        // Starting from branchSeed 0, step is 0+43 = 43, which is odd. branchSeed later only gains
        // 88 modulo 128, so it stays even and step stays odd.
        int step = branchSeed + 43;
        branchState = step % 128;
        if (step % 2 != 0) {
            String primary = this.legacyStore.read(LegacyStore.Key.PRIMARY);
            // An empty primary value leaves both stores untouched and returns.
            if (!primary.isEmpty()) {
                int next = branchSeed + 79;
                branchState = next % 128;
                int nextParity = next % 2;
                float maxVolume = AudioTrack.getMaxVolume();
                Plop.d(decode("", (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1) + 35).intern());
                this.preferenceStore.write(PreferenceStore.Key.PRIMARY, primary);
                String secondary = this.legacyStore.read(LegacyStore.Key.SECONDARY);
                // The 81/42 ternary reduces to a non-empty test, so an empty secondary value is
                // not written to the preference store.
                if ((!secondary.isEmpty() ? 81 : 42) != 42) {
                    int last = branchState + 9;
                    branchSeed = last % 128;
                    int lastParity = last % 2;
                    this.preferenceStore.write(PreferenceStore.Key.SECONDARY, secondary);
                }
                // Clearing comes after both writes, so if either write throws, the legacy data
                // stays in place.
                this.legacyStore.clear();
                Plop.d(decode("", Color.green(0) + 34).intern());
            }
            return;
        }
        this.legacyStore.read(LegacyStore.Key.PRIMARY).isEmpty();
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Works on encoded two chars at a time, running 16 rounds that each subtract mixes of the
     * other half, a running sum and the four static keys, then returns the first length chars.
     * encoded must have an even length, because each step reads index+1. The shared index lives in
     * a static object, so the whole loop is held under its lock.
     */
    private static String decode(String encoded, int length) {
        char[] charArray = encoded != null ? encoded.toCharArray() : null;
        synchronized (com.strings.decoding.BlockCipherState.lock) {
            char[] decoded = new char[charArray.length];
            com.strings.decoding.BlockCipherState.index = 0;
            char[] block = new char[2];
            while (com.strings.decoding.BlockCipherState.index < charArray.length) {
                block[0] = charArray[com.strings.decoding.BlockCipherState.index];
                block[1] = charArray[com.strings.decoding.BlockCipherState.index + 1];
                int sum = 58224;
                // For the values reached, round%16+1 equals round+1, so the body runs exactly 16
                // times and sum falls by 40503 in each pass.
                for (int round = 0; round < 16; round = (round % 16) + 1) {
                    block[1] = (char) (block[1] - (((block[0] + sum) ^ ((block[0] << 4) + key0)) ^ ((block[0] >>> 5) + key1)));
                    block[0] = (char) (block[0] - (((block[1] + sum) ^ ((block[1] << 4) + key2)) ^ ((block[1] >>> 5) + key3)));
                    sum -= 40503;
                }
                decoded[com.strings.decoding.BlockCipherState.index] = block[0];
                decoded[com.strings.decoding.BlockCipherState.index + 1] = block[1];
                com.strings.decoding.BlockCipherState.index += 2;
            }
            return new String(decoded, 0, length);
        }
    }
}
