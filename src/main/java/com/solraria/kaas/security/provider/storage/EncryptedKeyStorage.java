/*
 * Persists key material as strings in a private SharedPreferences file. Two naming schemes
 * coexist: KeyAlias entries are stored under the enum name, and LocalKeyAlias entries under
 * "name-type", where the type depends on whether the key is HMAC or AES. reset wipes both schemes
 * at once.
 */
package com.solraria.kaas.security.provider.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.solraria.kaas.security.SecurityController;

import javax.inject.Singleton;

@Singleton
public class EncryptedKeyStorage {

    private static final String SHARED_PREFERENCE_NAME = "EncryptedKeyStorage";
    /**
     * Key pattern for LocalKeyAlias entries; an alias whose name() is FOO becomes "FOO-HmacSHA256"
     * or "FOO-AES".
     */
    private static final String KEY_MULTI_PARAM = "%s-%s";

    private final SharedPreferences sharedPreferences;

    public EncryptedKeyStorage(Context context) {
        this.sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String load(KeyAlias keyAlias) {
        // A missing entry comes back as an empty string rather than null, so callers must treat ""
        // as not stored.
        return sharedPreferences.getString(keyAlias.name(), "");
    }

    public void save(KeyAlias keyAlias, String keyPair) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyAlias.name(), keyPair);
        // apply() writes to disk asynchronously; the in-memory value is visible to the next load
        // at once.
        editor.apply();
    }

    public void save(SecurityController.LocalKeyAlias alias, String value, boolean isHmac) {
        String keyName = String.format(KEY_MULTI_PARAM, alias.name(), getKeyType(isHmac));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyName, value);
        editor.apply();
    }

    public String load(SecurityController.LocalKeyAlias alias, boolean isHmac) {
        String keyName = String.format(KEY_MULTI_PARAM, alias.name(), getKeyType(isHmac));
        return sharedPreferences.getString(keyName, "");
    }

    public void reset() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit() blocks until the file is written, unlike the save methods, so the wipe is on
        // disk when reset returns.
        editor.commit();
    }

    public enum KeyAlias {
        PROTECTED_KEYPAIR,
        UNPROTECTED_KEYPAIR
    }

    private String getKeyType(boolean isHmac) {
        return isHmac ? "HmacSHA256" : "AES";
    }
}
