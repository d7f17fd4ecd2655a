/*
 * Supplies the Context held by a RepositoryModule. get() delegates to the static context method,
 * which can also be called directly with a module and no factory instance. Both paths throw
 * NullPointerException if the module holds a null Context.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory {
  private final RepositoryModule module;

  private ContextFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return context(this.module);
  }

  public static ContextFactory create(RepositoryModule module) {
    return new ContextFactory(module);
  }

  public static Context context(RepositoryModule instance) {
    return Preconditions.checkNotNull(
            instance.context(),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
