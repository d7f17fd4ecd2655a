package com.solraria.kaas.core.security.services.securestore;

import android.content.Context;

/**
 * The keys of the secure store, for the application's context.
 */
public final class StoreKeys {
    private final Context context;

    public StoreKeys(Context context) {
        this.context = context;
    }
}
