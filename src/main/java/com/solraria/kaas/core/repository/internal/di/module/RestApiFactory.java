/*
 * Supplies the RestApi binding. Each get() fetches a RestApiImpl from repositoryProvider and
 * passes it through RepositoryModule.restApi, which returns the same object typed as the
 * interface. The private constructor leaves create as the only entry point.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RestApiFactory
    implements Factory {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.net.RestApiImpl>
      repositoryProvider;

  private RestApiFactory(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.net.RestApiImpl>
        repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public final Object get() {
    // The provider is asked on every call, so sharing of one RestApiImpl depends on it. A null
    // result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
            module.restApi(repositoryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestApiFactory create(
      RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.net.RestApiImpl> repositoryProvider) {
    return new RestApiFactory(module, repositoryProvider);
  }
}
