/*
 * Supplies VirtualKeyStoreImpl instances for Dagger. create keeps the database provider, and each
 * get call asks that provider for a database and constructs a fresh store around it. Any sharing
 * of one instance must be arranged by the enclosing component.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyStoreImpl_Factory implements Factory<VirtualKeyStoreImpl> {
  private final Provider<RepositoryDatabase> databaseProvider;

  private VirtualKeyStoreImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public VirtualKeyStoreImpl get() {
    return new VirtualKeyStoreImpl(databaseProvider.get());
  }

  public static VirtualKeyStoreImpl_Factory create(
      Provider<RepositoryDatabase> databaseProvider) {
    return new VirtualKeyStoreImpl_Factory(databaseProvider);
  }
}
