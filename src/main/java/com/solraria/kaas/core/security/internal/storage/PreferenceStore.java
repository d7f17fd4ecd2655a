package com.solraria.kaas.core.security.internal.storage;

import android.content.SharedPreferences;

/**
 * Preferences that CommandProcessor moves the legacy values into; each key is stored under its
 * name.
 */
public abstract class PreferenceStore {

    public enum Key {
        PRIMARY,
        SECONDARY
    }

    private final SharedPreferences preferences;

    protected PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public final void write(Key key, String value) {
        preferences.edit().putString(key.name(), value).apply();
    }
}
