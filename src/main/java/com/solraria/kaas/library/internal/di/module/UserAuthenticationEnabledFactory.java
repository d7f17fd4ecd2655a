package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;

/**
 * A Dagger 2 factory implementation that provides {@linkplain Boolean} objects.
 */
public final class UserAuthenticationEnabledFactory implements Factory {

    private KAASLibraryModule component;

    public UserAuthenticationEnabledFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static boolean isUserAuthenticationEnabled(KAASLibraryModule component) {
        return component.provideUserAuthenticationEnabled();
    }

    @Override
    public final Object get() {
        return component.provideUserAuthenticationEnabled();
    }
}
