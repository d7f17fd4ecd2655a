package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain android.content.Context} objects.
 */
public final class ContextFactory implements Factory {

    private final KAASLibraryModule component;

    private ContextFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static ContextFactory create(KAASLibraryModule component) {
        return new ContextFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
