/*
 * Factory binding the Provider interface to a KeystoreProvider via SecurityModule.provideProvider.
 * DaggerSecurityComponent calls only the static proxy, passing a freshly built KeystoreProvider
 * each time, so no instance is cached on this path.
 */
package com.solraria.kaas.security.internal.di.module;

import com.solraria.kaas.security.provider.KeystoreProvider;
import com.solraria.kaas.security.provider.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityModule_ProvideProviderFactory implements Factory<Provider> {
  private final SecurityModule module;

  /**
   * Written with the full javax.inject name because Provider in this file refers to the imported
   * security provider interface.
   */
  private final javax.inject.Provider<KeystoreProvider> keystoreProvider;

  public SecurityModule_ProvideProviderFactory(SecurityModule module,
      javax.inject.Provider<KeystoreProvider> keystoreProvider) {
    this.module = module;
    this.keystoreProvider = keystoreProvider;
  }

  @Override
  public Provider get() {
    return proxyProvideProvider(module, keystoreProvider.get());
  }

  public static SecurityModule_ProvideProviderFactory create(SecurityModule module,
      javax.inject.Provider<KeystoreProvider> keystoreProvider) {
    return new SecurityModule_ProvideProviderFactory(module, keystoreProvider);
  }

  public static Provider proxyProvideProvider(SecurityModule instance,
      KeystoreProvider keystoreProvider) {
    return Preconditions.checkNotNull(
        instance.provideProvider(keystoreProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
