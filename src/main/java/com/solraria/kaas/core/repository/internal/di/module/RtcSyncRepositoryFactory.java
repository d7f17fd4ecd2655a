/*
 * Supplies the RtcSyncRepository binding. Each get() fetches an RtcSyncDataRepository from
 * repositoryProvider and has RepositoryModule.rtcSyncRepository return it unchanged as the
 * interface type. create is the only constructor path.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.data.RtcSyncDataRepository>
      repositoryProvider;

  private RtcSyncRepositoryFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.RtcSyncDataRepository>
        repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // repositoryProvider.get() runs anew on every call, so whether one instance is shared is
    // decided by that provider. A null from the module throws NullPointerException.
    return Preconditions.checkNotNull(
            module.rtcSyncRepository(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RtcSyncRepositoryFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.data.RtcSyncDataRepository>
          repositoryProvider) {
    return new RtcSyncRepositoryFactory(module, repositoryProvider);
  }
}
