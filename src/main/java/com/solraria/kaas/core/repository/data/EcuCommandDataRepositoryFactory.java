/*
 * Dependency-injection factory for EcuCommandDataRepository: it holds a provider of the command
 * repository provider, and on each get it pulls a current instance and constructs a new
 * repository, so get never returns a cached repository.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandDataRepositoryFactory implements Factory {
  private final Provider<EcuCommandRepositoryProvider> ecuCommandDataStoreFactoryProvider;

  /**
   * Private, so instances come only from create.
   */
  private EcuCommandDataRepositoryFactory(
      Provider<EcuCommandRepositoryProvider> ecuCommandDataStoreFactoryProvider) {
    this.ecuCommandDataStoreFactoryProvider = ecuCommandDataStoreFactoryProvider;
  }

  @Override
  public final Object get() {
    return new EcuCommandDataRepository(ecuCommandDataStoreFactoryProvider.get());
  }

  public static EcuCommandDataRepositoryFactory create(
      Provider<EcuCommandRepositoryProvider> ecuCommandDataStoreFactoryProvider) {
    return new EcuCommandDataRepositoryFactory(ecuCommandDataStoreFactoryProvider);
  }
}
