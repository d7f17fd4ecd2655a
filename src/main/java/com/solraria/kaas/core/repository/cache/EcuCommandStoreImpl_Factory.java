/*
 * Supplies EcuCommandStoreImpl instances for Dagger. create keeps the database provider, and each
 * get call asks that provider for a database and builds a new store from it. Any single-instance
 * behaviour must come from the enclosing component, not from this factory.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandStoreImpl_Factory implements Factory<EcuCommandStoreImpl> {
  private final Provider<RepositoryDatabase> databaseProvider;

  private EcuCommandStoreImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EcuCommandStoreImpl get() {
    return new EcuCommandStoreImpl(databaseProvider.get());
  }

  public static EcuCommandStoreImpl_Factory create(
      Provider<RepositoryDatabase> databaseProvider) {
    return new EcuCommandStoreImpl_Factory(databaseProvider);
  }
}
