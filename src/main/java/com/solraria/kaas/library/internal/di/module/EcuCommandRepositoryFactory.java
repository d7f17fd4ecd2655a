package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.repository.EcuCommandRepository} objects.
 */
public final class EcuCommandRepositoryFactory implements Factory {

    private final KAASLibraryModule component;
    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private EcuCommandRepositoryFactory(KAASLibraryModule component, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.component = component;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    public static EcuCommandRepositoryFactory create(KAASLibraryModule component, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new EcuCommandRepositoryFactory(component, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideEcuCommandRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
