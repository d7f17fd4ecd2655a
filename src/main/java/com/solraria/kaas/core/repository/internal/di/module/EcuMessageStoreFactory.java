/*
 * Produces the EcuMessageStore binding in two steps on each get(). First it fetches an
 * EcuMessageStoreImpl from repositoryProvider, then it has RepositoryModule.ecuMessageStore return
 * that same object typed as the interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies EcuMessageStore by passing the implementation from repositoryProvider through the module.
 * Nothing is cached here.
 */
public final class EcuMessageStoreFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.cache.EcuMessageStoreImpl> repositoryProvider;

  private EcuMessageStoreFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuMessageStoreImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // The provider is called again each time, so whether one store object is shared is decided
    // there. A null from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(
            module.ecuMessageStore(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuMessageStoreFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuMessageStoreImpl> repositoryProvider) {
    return new EcuMessageStoreFactory(module, repositoryProvider);
  }
}
