package com.solraria.kaas.core.security.internal.storage;

import android.content.SharedPreferences;

/**
 * The older preferences that CommandProcessor reads once and then clears; each key is stored under
 * its name, and a missing value reads as empty.
 */
public abstract class LegacyStore {

    public enum Key {
        PRIMARY,
        SECONDARY
    }

    private final SharedPreferences preferences;

    protected LegacyStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public final String read(Key key) {
        return preferences.getString(key.name(), "");
    }

    public final void clear() {
        preferences.edit().clear().apply();
    }
}
