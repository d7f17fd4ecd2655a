/*
 * Factory for the RepositoryFactory binding. get pulls a RepositoryFactory.Config from its
 * provider and hands it to provideRepositoryFactory, which initialises the shared instance.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryFactory_Factory implements Factory<RepositoryFactory> {
  private final KAASLibraryModule module;

  private final Provider<RepositoryFactory.Config> configProvider;

  private RepositoryFactory_Factory(
      KAASLibraryModule module, Provider<RepositoryFactory.Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public RepositoryFactory get() {
    // Each get call runs provideRepositoryFactory again, and so calls init again with a newly
    // fetched config. A null result throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideRepositoryFactory(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The constructor is private, so this static method is the only way to create the factory.
   */
  public static RepositoryFactory_Factory create(
      KAASLibraryModule module, Provider<RepositoryFactory.Config> configProvider) {
    return new RepositoryFactory_Factory(module, configProvider);
  }
}
