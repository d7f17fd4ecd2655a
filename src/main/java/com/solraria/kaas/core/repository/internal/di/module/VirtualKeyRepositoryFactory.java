/*
 * Supplies the VirtualKeyRepository binding. Each get() takes a VirtualKeyDataRepository from
 * repositoryProvider and passes it through RepositoryModule.virtualKeyRepository, which returns
 * the same object typed as the interface. Instances are made only through create.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.data.VirtualKeyDataRepository>
      repositoryProvider;

  private VirtualKeyRepositoryFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.VirtualKeyDataRepository>
        repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // The provider is called again each time, so sharing of one repository depends on that
    // provider. A null module result raises NullPointerException with this message.
    return Preconditions
        .checkNotNull(
            module.virtualKeyRepository(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VirtualKeyRepositoryFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.VirtualKeyDataRepository>
          repositoryProvider) {
    return new VirtualKeyRepositoryFactory(module, repositoryProvider);
  }
}
