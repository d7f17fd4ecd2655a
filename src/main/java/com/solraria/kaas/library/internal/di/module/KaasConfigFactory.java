package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.KaasConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A Dagger 2 factory implementation that provides {@linkplain KaasConfig} objects.
 */
public final class KaasConfigFactory implements Factory {

    private final KAASLibraryModule component;

    private KaasConfigFactory(KAASLibraryModule component) {
        this.component = component;
    }

    public static KaasConfigFactory create(KAASLibraryModule component) {
        return new KaasConfigFactory(component);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideKaasConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
