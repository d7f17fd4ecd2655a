/*
 * Builds ClientDeviceDataRepository instances for dependency injection: create wraps the provider
 * of its one dependency, and each get call pulls that dependency from the provider at that moment
 * and constructs a new repository around it.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datastore.ClientDeviceRepositoryProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientDeviceDataRepositoryFactory implements Factory {
  private final Provider<ClientDeviceRepositoryProvider> clientDeviceDataStoreFactoryProvider;

  /**
   * Private, so create is the only way to build one.
   */
  private ClientDeviceDataRepositoryFactory(
      Provider<ClientDeviceRepositoryProvider> clientDeviceDataStoreFactoryProvider) {
    this.clientDeviceDataStoreFactoryProvider = clientDeviceDataStoreFactoryProvider;
  }

  @Override
  public final Object get() {
    return new ClientDeviceDataRepository(clientDeviceDataStoreFactoryProvider.get());
  }

  public static ClientDeviceDataRepositoryFactory create(
      Provider<ClientDeviceRepositoryProvider> clientDeviceDataStoreFactoryProvider) {
    return new ClientDeviceDataRepositoryFactory(clientDeviceDataStoreFactoryProvider);
  }
}
