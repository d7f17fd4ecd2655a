/*
 * Produces the ECU message repository on each get by handing the module's
 * provideEcuMessageRepository a RepositoryFactory drawn from the injected provider. If the module
 * returns null, a NullPointerException is thrown instead.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.repository.EcuMessageRepository} objects.
 */
public final class EcuMessageRepositoryFactory implements Factory {

    private final KAASLibraryModule module;
    /**
     * The provider is called within get, not at construction, so the RepositoryFactory is looked
     * up for every request.
     */
    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private EcuMessageRepositoryFactory(KAASLibraryModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.module = module;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    /**
     * The constructor is private, so create is how instances are made.
     */
    public static EcuMessageRepositoryFactory create(KAASLibraryModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new EcuMessageRepositoryFactory(module, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideEcuMessageRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
