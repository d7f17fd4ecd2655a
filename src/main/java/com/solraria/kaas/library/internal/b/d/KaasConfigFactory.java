package com.solraria.kaas.library.internal.b.d;

import com.solraria.kaas.library.internal.di.module.KAASLibraryModule;

import com.solraria.kaas.library.KaasConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain KaasConfig} objects.
 */
public final class KaasConfigFactory implements Factory {

    private final KAASLibraryModule component;
    private final Provider<KaasConfig> kaasConfigProvider;

    private KaasConfigFactory(KAASLibraryModule component, Provider<KaasConfig> kaasConfigProvider) {
        this.component = component;
        this.kaasConfigProvider = kaasConfigProvider;
    }

    public static KaasConfigFactory create(KAASLibraryModule component, Provider<KaasConfig> kaasConfigProvider) {
        return new KaasConfigFactory(component, kaasConfigProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideKaasConfig(kaasConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
