/*
 * Produces the VirtualKeyStore binding in two steps on each get(). First it asks
 * repositoryProvider for a VirtualKeyStoreImpl, then it lets RepositoryModule.virtualKeyStore
 * return that object unchanged as the interface type.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies VirtualKeyStore by passing the VirtualKeyStoreImpl from repositoryProvider through the module.
 * This class holds no instance itself.
 */
public final class VirtualKeyStoreFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.cache.VirtualKeyStoreImpl>
      repositoryProvider;

  private VirtualKeyStoreFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.VirtualKeyStoreImpl>
        repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // repositoryProvider.get() is invoked on every call, so whether callers share one store is
    // decided by that provider. A null from the module method ends in NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
            module.virtualKeyStore(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VirtualKeyStoreFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.VirtualKeyStoreImpl> repositoryProvider) {
    return new VirtualKeyStoreFactory(module, repositoryProvider);
  }
}
