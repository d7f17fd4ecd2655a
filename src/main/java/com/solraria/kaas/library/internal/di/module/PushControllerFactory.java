package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.library.push.PushController} objects.
 */
public final class PushControllerFactory implements Factory {

    private final KAASLibraryModule component;

    private PushControllerFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static PushControllerFactory create(KAASLibraryModule component) {
        return new PushControllerFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.providePushController(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
