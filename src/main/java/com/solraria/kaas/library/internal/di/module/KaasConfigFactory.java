/*
 * Wraps the module's provideKaasConfig call as a Factory and rejects a null result.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.KaasConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain KaasConfig} objects.
 */
public final class KaasConfigFactory implements Factory {

    private final KAASLibraryModule module;

    private KaasConfigFactory(KAASLibraryModule module) {
        this.module = module;
    }

    public static KaasConfigFactory create(KAASLibraryModule module) {
        return new KaasConfigFactory(module);
    }

    @Override
    public final Object get() {
        // The module builds a new KaasConfig on every call, so repeated get() calls here return
        // separate instances; a null would throw NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideKaasConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
