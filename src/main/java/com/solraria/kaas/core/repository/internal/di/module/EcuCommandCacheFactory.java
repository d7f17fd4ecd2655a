/*
 * Produces the EcuCommandCache binding in two steps on every get(). It first asks
 * repositoryProvider for an EcuCommandCacheImpl, then passes that object to
 * RepositoryModule.ecuCommandCache, which returns it unchanged as the interface type.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies EcuCommandCache by handing the EcuCommandCacheImpl from repositoryProvider to the module. No
 * instance is kept here.
 */
public final class EcuCommandCacheFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl>
      repositoryProvider;

  private EcuCommandCacheFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // repositoryProvider.get() is invoked anew on each call, so whether calls share one object is
    // up to that provider. A null from the module method ends in NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
            module.ecuCommandCache(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuCommandCacheFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> repositoryProvider) {
    return new EcuCommandCacheFactory(module, repositoryProvider);
  }
}
