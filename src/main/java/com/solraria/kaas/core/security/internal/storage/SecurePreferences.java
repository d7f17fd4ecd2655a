/*
 * Provides a PreferenceStore backed by EncryptedSharedPreferences, created once per scope as a
 * @Singleton. The constructor builds the preference file name through decode and gets or creates
 * the AES256-GCM master key. Preference keys are encrypted with AES256-SIV and values with
 * AES256-GCM. decode XORs the encoded chars with a multiply-with-carry sequence seeded from state
 * and carry arrays, plus three static masks, under a shared lock.
 */
package com.solraria.kaas.core.security.internal.storage;

import android.content.Context;
import android.graphics.Color;
import android.text.AndroidCharacter;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.strings.decoding.StreamCipherState;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

@Singleton
public final class SecurePreferences extends PreferenceStore {
    private static char charMask;
    private static int intMask;
    private static long longMask = -8403714252606351102L;

    /**
     * A failure to create the key or open the file reaches the caller as GeneralSecurityException
     * or IOException.
     */
    public SecurePreferences(Context context) throws GeneralSecurityException, IOException {
        super(EncryptedSharedPreferences.create(
                decode(1873645008 - Color.argb(0, 0, 0, 0), "", "",
                        (char) (AndroidCharacter.getMirror('0') - 48), "").intern(),
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM));
    }

    /**
     * state and carry need at least four chars each, since slots 0 to 3 are indexed. Only their
     * clones are changed: mask flips the first state char and offset is added to the third carry
     * char.
     */
    private static String decode(int offset, String state, String encoded, char mask, String carry) {
        char[] carryChars = carry != null ? carry.toCharArray() : null;
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        synchronized (StreamCipherState.lock) {
            char[] stateWork = (char[]) stateChars.clone();
            char[] carryWork = (char[]) carryChars.clone();
            stateWork[0] = (char) (stateWork[0] ^ mask);
            carryWork[2] = (char) (carryWork[2] + offset);
            char[] decoded = new char[encodedChars.length];
            StreamCipherState.index = 0;
            while (StreamCipherState.index < encodedChars.length) {
                int readSlot = (StreamCipherState.index + 2) % 4;
                int writeSlot = (StreamCipherState.index + 3) % 4;
                // Each step takes a state slot times 32718 plus a carry slot. The remainder mod
                // 65535 becomes the new state and the quotient becomes the new carry. Example: at
                // index 0, readSlot is 2 and writeSlot is 3.
                StreamCipherState.value = (char) (((stateWork[StreamCipherState.index % 4] * 32718) + carryWork[readSlot]) % 65535);
                carryWork[writeSlot] = (char) (((stateWork[writeSlot] * 32718) + carryWork[readSlot]) / 65535);
                stateWork[writeSlot] = StreamCipherState.value;
                // The XOR with longMask is cast back to char, so only its low 16 bits affect each
                // output char.
                decoded[StreamCipherState.index] = (char) (encodedChars[StreamCipherState.index] ^ stateWork[writeSlot] ^ longMask ^ intMask ^ charMask);
                StreamCipherState.index++;
            }
            return new String(decoded);
        }
    }
}
