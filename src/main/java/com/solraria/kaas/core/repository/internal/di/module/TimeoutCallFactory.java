/*
 * Supplies the call timeout from RepositoryModule, boxed to Long by get(). There is no null check
 * because the module returns a primitive long.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;

public final class TimeoutCallFactory implements Factory {
  private final RepositoryModule module;

  private TimeoutCallFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return module.timeoutCall();
  }

  public static TimeoutCallFactory create(RepositoryModule module) {
    return new TimeoutCallFactory(module);
  }
}
