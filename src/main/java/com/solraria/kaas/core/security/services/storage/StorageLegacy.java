/*
 * Keeps the given Context in a final field; the constructor accepts any Context without checking
 * it.
 */
package com.solraria.kaas.core.security.services.storage;

import android.content.Context;

/**
 * The storage below Android M.
 */
public final class StorageLegacy implements Storage {
    private final Context context;

    public StorageLegacy(Context context) {
        this.context = context;
    }
}
