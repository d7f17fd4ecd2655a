package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.repository.VirtualKeyRepository} objects.
 */
public final class VirtualKeyRepositoryFactory implements Factory {

    private final KAASLibraryModule component;
    private final Provider<RepositoryFactory> repositoryFactoryProvider;

    private VirtualKeyRepositoryFactory(KAASLibraryModule component, Provider<RepositoryFactory> repositoryFactoryProvider) {
        this.component = component;
        this.repositoryFactoryProvider = repositoryFactoryProvider;
    }

    public static VirtualKeyRepositoryFactory create(KAASLibraryModule component, Provider<RepositoryFactory> repositoryFactoryProvider) {
        return new VirtualKeyRepositoryFactory(component, repositoryFactoryProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideVirtualKeyRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
