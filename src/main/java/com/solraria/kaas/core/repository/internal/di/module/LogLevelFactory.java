/*
 * Supplies the HttpLogLevel held by a RepositoryModule. get() reads it on each call and throws
 * NullPointerException with the given message when the module was created with a null level.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LogLevelFactory
    implements Factory {
  private final RepositoryModule module;

  private LogLevelFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Preconditions.checkNotNull(
            module.logLevel(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LogLevelFactory create(RepositoryModule module) {
    return new LogLevelFactory(module);
  }
}
