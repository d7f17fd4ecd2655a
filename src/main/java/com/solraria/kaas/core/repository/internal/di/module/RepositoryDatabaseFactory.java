/*
 * Supplies the RepositoryDatabase by calling RepositoryModule.repositoryDatabase on every get().
 * Nothing here stores the result, so each call runs the full Room build again and registers the
 * new database with RepositoryDatabaseInstance again.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryDatabaseFactory
    implements Factory {
  private final RepositoryModule module;

  private RepositoryDatabaseFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Preconditions.checkNotNull(
            module.repositoryDatabase(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryDatabaseFactory create(RepositoryModule module) {
    return new RepositoryDatabaseFactory(module);
  }
}
