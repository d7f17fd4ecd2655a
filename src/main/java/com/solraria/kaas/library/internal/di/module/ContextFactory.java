/*
 * Returns the Android Context given by the module's provideContext on each get, and rejects a null
 * with a NullPointerException.
 */
package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain android.content.Context} objects.
 */
public final class ContextFactory implements Factory {

    private final KAASLibraryModule module;

    private ContextFactory(KAASLibraryModule module) {
        this.module = module;
    }

    /**
     * create is the only entry point because the constructor is private.
     */
    public static ContextFactory create(KAASLibraryModule module) {
        return new ContextFactory(module);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
