/*
 * Dependency-injection factory for EcuMessageDataRepository, holding one provider per constructor
 * argument. The constructor is private, so create is the only entry point. Each get call pulls the
 * message store provider and the entity mapper from their providers at that moment and builds a
 * new repository with them.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datastore.EcuMessageRepositoryProvider;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageDataRepositoryFactory implements Factory {
  private final Provider<EcuMessageRepositoryProvider> ecuMessageDataStoreFactoryProvider;

  private final Provider<EcuMessageEntityMapper> ecuMessageEntityDataMapperProvider;

  private EcuMessageDataRepositoryFactory(
      Provider<EcuMessageRepositoryProvider> ecuMessageDataStoreFactoryProvider,
      Provider<EcuMessageEntityMapper> ecuMessageEntityDataMapperProvider) {
    this.ecuMessageDataStoreFactoryProvider = ecuMessageDataStoreFactoryProvider;
    this.ecuMessageEntityDataMapperProvider = ecuMessageEntityDataMapperProvider;
  }

  @Override
  public final Object get() {
    // Argument order must match the repository constructor: store provider first, mapper second.
    return new EcuMessageDataRepository(
        ecuMessageDataStoreFactoryProvider.get(), ecuMessageEntityDataMapperProvider.get());
  }

  public static EcuMessageDataRepositoryFactory create(
      Provider<EcuMessageRepositoryProvider> ecuMessageDataStoreFactoryProvider,
      Provider<EcuMessageEntityMapper> ecuMessageEntityDataMapperProvider) {
    return new EcuMessageDataRepositoryFactory(
        ecuMessageDataStoreFactoryProvider, ecuMessageEntityDataMapperProvider);
  }
}
