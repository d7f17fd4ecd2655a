package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CacheStore by handing the CacheStoreImpl from repositoryProvider to the module. No
 * instance is kept here.
 */
public final class CacheStoreFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl>
      repositoryProvider;

  private CacheStoreFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Each call resolves repositoryProvider again. A null return from the module throws
   * NullPointerException.
   */
  @Override
  public final Object get() {
    return (com.solraria.kaas.core.repository.cache.EcuCommandCache)
        Preconditions.checkNotNull(
            module.cacheStore(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheStoreFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> repositoryProvider) {
    return new CacheStoreFactory(module, repositoryProvider);
  }
}
