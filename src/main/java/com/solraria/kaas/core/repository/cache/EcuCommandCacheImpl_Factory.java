/*
 * Builds a new EcuCommandCacheImpl on every get() from the database the provider returns at that
 * moment. The factory holds only the provider and keeps no instance it has built.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandCacheImpl_Factory implements Factory<EcuCommandCacheImpl> {
  private final Provider<RepositoryDatabase> databaseProvider;

  private EcuCommandCacheImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EcuCommandCacheImpl get() {
    return new EcuCommandCacheImpl(databaseProvider.get());
  }

  public static EcuCommandCacheImpl_Factory create(Provider<RepositoryDatabase> databaseProvider) {
    return new EcuCommandCacheImpl_Factory(databaseProvider);
  }
}
