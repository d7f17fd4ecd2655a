/*
 * Factory that makes a DesfireClient by calling SecurityModule.provideDesfireClient with a core
 * taken from the supplied provider. The component wraps it in DoubleCheck, so its get runs once
 * per component. The static proxy is the shared path for get and direct callers, and turns a null
 * result into a NullPointerException.
 */
package com.solraria.kaas.security.internal.di.module;

import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.provider.desfire.DesfireClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecurityModule_ProvideDesfireClientFactory implements Factory<DesfireClient> {
  private final SecurityModule module;

  /**
   * Read on each get rather than holding a core, so the client receives the component's cached
   * core.
   */
  private final Provider<RxSecurityCore> rxSecurityCoreProvider;

  public SecurityModule_ProvideDesfireClientFactory(
      SecurityModule module, Provider<RxSecurityCore> rxSecurityCoreProvider) {
    this.module = module;
    this.rxSecurityCoreProvider = rxSecurityCoreProvider;
  }

  @Override
  public DesfireClient get() {
    return proxyProvideDesfireClient(module, rxSecurityCoreProvider.get());
  }

  public static SecurityModule_ProvideDesfireClientFactory create(SecurityModule module,
      Provider<RxSecurityCore> rxSecurityCoreProvider) {
    return new SecurityModule_ProvideDesfireClientFactory(module, rxSecurityCoreProvider);
  }

  public static DesfireClient proxyProvideDesfireClient(SecurityModule instance,
      RxSecurityCore rxSecurityCore) {
    return Preconditions.checkNotNull(
        instance.provideDesfireClient(rxSecurityCore), "Cannot return null from a non-@Nullable @Provides method");
  }
}
