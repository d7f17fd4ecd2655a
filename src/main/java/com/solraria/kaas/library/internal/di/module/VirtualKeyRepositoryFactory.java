/*
 * Produces the virtual key repository on each get by handing a RepositoryFactory from the injected
 * provider to the module's provideVirtualKeyRepository. A null result raises a
 * NullPointerException rather than being returned.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.repository.VirtualKeyRepository} objects.
 */
public final class VirtualKeyRepositoryFactory implements Factory {

    private final KAASLibraryModule module;
    /**
     * The provider is read within get, so the RepositoryFactory is looked up for each request
     * instead of once at construction.
     */
    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private VirtualKeyRepositoryFactory(KAASLibraryModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.module = module;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    /**
     * create is the only way to build one, as the constructor is private.
     */
    public static VirtualKeyRepositoryFactory create(KAASLibraryModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new VirtualKeyRepositoryFactory(module, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideVirtualKeyRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
