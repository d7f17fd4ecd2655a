/*
 * Supplies the EcuMessageRepository binding. Each get() takes an EcuMessageDataRepository from
 * repositoryProvider and passes it through RepositoryModule.ecuMessageRepository, which returns it
 * unchanged as the interface type. Instances come only from create, because the constructor is
 * private.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuMessageRepositoryFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.data.EcuMessageDataRepository>
      repositoryProvider;

  private EcuMessageRepositoryFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.EcuMessageDataRepository>
        repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // repositoryProvider.get() runs on every call, so reuse of one object depends on that
    // provider. A null module result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
            module.ecuMessageRepository(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuMessageRepositoryFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.EcuMessageDataRepository>
          repositoryProvider) {
    return new EcuMessageRepositoryFactory(module, repositoryProvider);
  }
}
