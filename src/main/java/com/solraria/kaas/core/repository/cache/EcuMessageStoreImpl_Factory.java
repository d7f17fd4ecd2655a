/*
 * Supplies EcuMessageStoreImpl instances for Dagger. create keeps the database provider, and each
 * get call builds a new store from a database fetched from that provider at that moment. Keeping a
 * single instance is left to the enclosing component.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageStoreImpl_Factory implements Factory<EcuMessageStoreImpl> {
  private final Provider<RepositoryDatabase> databaseProvider;

  private EcuMessageStoreImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EcuMessageStoreImpl get() {
    return new EcuMessageStoreImpl(databaseProvider.get());
  }

  public static EcuMessageStoreImpl_Factory create(
      Provider<RepositoryDatabase> databaseProvider) {
    return new EcuMessageStoreImpl_Factory(databaseProvider);
  }
}
