/*
 * Supplies the List<Throwable> of errors given to RepositoryModule. get() returns the module's own
 * list, which is the fixed-size view made by Arrays.asList, after a null check that throws with
 * the stated message.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ErrorsFactory implements Factory {
  private final RepositoryModule module;

  private ErrorsFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Preconditions.checkNotNull(
            module.errors(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ErrorsFactory create(RepositoryModule module) {
    return new ErrorsFactory(module);
  }
}
