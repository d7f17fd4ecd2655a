/*
 * Supplies the EcuCommandRepository binding. Each get() fetches an EcuCommandDataRepository from
 * repositoryProvider and hands it to RepositoryModule.ecuCommandRepository, which returns the same
 * object typed as the interface. create is the only way to build the factory, since the
 * constructor is private.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuCommandRepositoryFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.data.EcuCommandDataRepository>
      repositoryProvider;

  private EcuCommandRepositoryFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.EcuCommandDataRepository>
        repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // The provider is asked again on every call, so instance sharing is decided by that provider.
    // A null from the module raises NullPointerException.
    return Preconditions.checkNotNull(
            module.ecuCommandRepository(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuCommandRepositoryFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.EcuCommandDataRepository>
          repositoryProvider) {
    return new EcuCommandRepositoryFactory(module, repositoryProvider);
  }
}
