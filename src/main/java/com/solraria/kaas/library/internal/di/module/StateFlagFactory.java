package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;

/**
 * A Dagger 2 factory implementation that provides {@linkplain Boolean} objects.
 */
public final class StateFlagFactory implements Factory {

    private KAASLibraryModule component;

    public StateFlagFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static boolean isStateFlag(KAASLibraryModule component) {
        return component.provideSyncEnabled();
    }

    @Override
    public final Object get() {
        return component.provideSyncEnabled();
    }
}
