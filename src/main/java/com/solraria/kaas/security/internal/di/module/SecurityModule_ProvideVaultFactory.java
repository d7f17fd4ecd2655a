/*
 * Factory delegating to SecurityModule.provideVault, so the API-level choice between vault
 * implementations happens on each get; the component runs it once through DoubleCheck.
 */
package com.solraria.kaas.security.internal.di.module;

import com.solraria.kaas.security.provider.vault.Vault;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityModule_ProvideVaultFactory implements Factory<Vault> {
  private final SecurityModule module;

  public SecurityModule_ProvideVaultFactory(SecurityModule module) {
    this.module = module;
  }

  @Override
  public Vault get() {
    return proxyProvideVault(module);
  }

  public static SecurityModule_ProvideVaultFactory create(SecurityModule module) {
    return new SecurityModule_ProvideVaultFactory(module);
  }

  /**
   * Rejects a null vault with a NullPointerException carrying the message below.
   */
  public static Vault proxyProvideVault(SecurityModule instance) {
    return Preconditions.checkNotNull(
        instance.provideVault(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
