/*
 * Dependency-injection factory for VirtualKeyDataRepository, holding one Provider for each of the
 * repository's three constructor arguments. The constructor is private, so instances come only
 * from create, which takes the providers in the same order. Each get call asks every provider for
 * an instance at that moment and builds a new repository, so two calls never return the same
 * object.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datastore.VirtualKeyDataSourceProvider;
import com.solraria.kaas.core.repository.entity.mapper.EntityToVirtualKeyMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyToEntityMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyDataRepositoryFactory implements Factory {
  private final Provider<VirtualKeyDataSourceProvider> virtualKeyDataStoreFactoryProvider;

  private final Provider<EntityToVirtualKeyMapper> virtualKeyEntityDataMapperProvider;

  private final Provider<VirtualKeyToEntityMapper> virtualKeyPrivateDataMapperProvider;

  private VirtualKeyDataRepositoryFactory(
      Provider<VirtualKeyDataSourceProvider> virtualKeyDataStoreFactoryProvider,
      Provider<EntityToVirtualKeyMapper> virtualKeyEntityDataMapperProvider,
      Provider<VirtualKeyToEntityMapper> virtualKeyPrivateDataMapperProvider) {
    this.virtualKeyDataStoreFactoryProvider = virtualKeyDataStoreFactoryProvider;
    this.virtualKeyEntityDataMapperProvider = virtualKeyEntityDataMapperProvider;
    this.virtualKeyPrivateDataMapperProvider = virtualKeyPrivateDataMapperProvider;
  }

  @Override
  public final Object get() {
    // Arguments must stay in the repository constructor's order: data source provider,
    // entity-to-key mapper, key-to-entity mapper. The three have distinct types, so swapping any
    // two would not compile.
    return new VirtualKeyDataRepository(
        virtualKeyDataStoreFactoryProvider.get(),
        virtualKeyEntityDataMapperProvider.get(),
        virtualKeyPrivateDataMapperProvider.get());
  }

  public static VirtualKeyDataRepositoryFactory create(
      Provider<VirtualKeyDataSourceProvider> virtualKeyDataStoreFactoryProvider,
      Provider<EntityToVirtualKeyMapper> virtualKeyEntityDataMapperProvider,
      Provider<VirtualKeyToEntityMapper> virtualKeyPrivateDataMapperProvider) {
    return new VirtualKeyDataRepositoryFactory(
        virtualKeyDataStoreFactoryProvider,
        virtualKeyEntityDataMapperProvider,
        virtualKeyPrivateDataMapperProvider);
  }
}
