/*
 * Returns the push controller from the module's providePushController, calling the module again on
 * each get and throwing a NullPointerException if it hands back null.
 */
package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.library.push.PushController} objects.
 */
public final class PushControllerFactory implements Factory {

    private final KAASLibraryModule module;

    private PushControllerFactory(KAASLibraryModule module) {
        this.module = module;
    }

    /**
     * With a private constructor, create is the only way to obtain one.
     */
    public static PushControllerFactory create(KAASLibraryModule module) {
        return new PushControllerFactory(module);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.providePushController(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
