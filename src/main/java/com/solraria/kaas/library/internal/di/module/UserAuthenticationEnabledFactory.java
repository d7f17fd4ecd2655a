/*
 * Factory for the user authentication flag, which the module holds in a fixed field.
 */
package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;

/**
 * A Dagger 2 factory implementation that provides {@linkplain Boolean} objects.
 */
public final class UserAuthenticationEnabledFactory implements Factory {

    private KAASLibraryModule module;

    public UserAuthenticationEnabledFactory(KAASLibraryModule module) {
        this.module = module;
    }

    /**
     * Reads the flag without building a factory instance.
     */
    public static boolean isUserAuthenticationEnabled(KAASLibraryModule module) {
        return module.provideUserAuthenticationEnabled();
    }

    @Override
    public final Object get() {
        // The primitive boolean is autoboxed, so no null check is needed.
        return module.provideUserAuthenticationEnabled();
    }
}
