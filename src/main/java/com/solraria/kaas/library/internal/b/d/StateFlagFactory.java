package com.solraria.kaas.library.internal.b.d;

import dagger.internal.Factory;

/**
 * A Dagger 2 factory implementation that provides {@linkplain Boolean} objects.
 */
public final class StateFlagFactory implements Factory {

    private LibraryModule component;

    public static boolean isStateFlag(LibraryModule component) {
        return component.stateFlag();
    }

    @Override
    public final Object get() {
        return component.stateFlag();
    }
}
