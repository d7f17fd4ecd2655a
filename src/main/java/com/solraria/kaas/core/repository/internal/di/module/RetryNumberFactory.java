/*
 * Supplies the retry count from RepositoryModule, boxed to Integer by get(). No null check is
 * needed because the module returns a primitive int.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;

public final class RetryNumberFactory implements Factory {
  private final RepositoryModule module;

  private RetryNumberFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return module.retryNumber();
  }

  public static RetryNumberFactory create(RepositoryModule module) {
    return new RetryNumberFactory(module);
  }
}
