/*
 * Dependency-injection factory that builds a new RtcSyncDataRepository on each get, taking the
 * data source provider from its own Provider each time. Because the constructor is private, create
 * is the only way to obtain the factory.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datastore.RtcSyncDataSourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcSyncDataRepositoryFactory implements Factory {
  private final Provider<RtcSyncDataSourceProvider> rtcSyncDataStoreFactoryProvider;

  private RtcSyncDataRepositoryFactory(
      Provider<RtcSyncDataSourceProvider> rtcSyncDataStoreFactoryProvider) {
    this.rtcSyncDataStoreFactoryProvider = rtcSyncDataStoreFactoryProvider;
  }

  @Override
  public final Object get() {
    return new RtcSyncDataRepository(rtcSyncDataStoreFactoryProvider.get());
  }

  public static RtcSyncDataRepositoryFactory create(
      Provider<RtcSyncDataSourceProvider> rtcSyncDataStoreFactoryProvider) {
    return new RtcSyncDataRepositoryFactory(rtcSyncDataStoreFactoryProvider);
  }
}
