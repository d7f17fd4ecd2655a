/*
 * Keeps the given Context in a final field. The constructor declares two checked exceptions, so
 * every caller must catch or declare both.
 */
package com.solraria.kaas.core.security.services.securestore;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The secure store from Android M (API 23) on.
 */
public final class SecureStoreApi23 implements SecureStore {
    private final Context context;

    public SecureStoreApi23(Context context) throws GeneralSecurityException, IOException {
        this.context = context;
    }
}
