/*
 * Factory making a TlsClient through SecurityModule.provideTlsClient, handing it the core obtained
 * from rxSecurityCoreProvider at call time. Because the component passes its cached core provider,
 * this client and the DESFire client are built on the same core; the client itself is cached by
 * the component's DoubleCheck wrapper.
 */
package com.solraria.kaas.security.internal.di.module;

import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.provider.tls.TlsClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecurityModule_ProvideTlsClientFactory implements Factory<TlsClient> {
  private final SecurityModule module;

  private final Provider<RxSecurityCore> rxSecurityCoreProvider;

  public SecurityModule_ProvideTlsClientFactory(SecurityModule module,
      Provider<RxSecurityCore> rxSecurityCoreProvider) {
    this.module = module;
    this.rxSecurityCoreProvider = rxSecurityCoreProvider;
  }

  @Override
  public TlsClient get() {
    return proxyProvideTlsClient(module, rxSecurityCoreProvider.get());
  }

  public static SecurityModule_ProvideTlsClientFactory create(SecurityModule module,
      Provider<RxSecurityCore> rxSecurityCoreProvider) {
    return new SecurityModule_ProvideTlsClientFactory(module, rxSecurityCoreProvider);
  }

  /**
   * Shared by get and any direct caller; a null client from the module fails with
   * NullPointerException.
   */
  public static TlsClient proxyProvideTlsClient(SecurityModule instance,
      RxSecurityCore rxSecurityCore) {
    return Preconditions.checkNotNull(
        instance.provideTlsClient(rxSecurityCore), "Cannot return null from a non-@Nullable @Provides method");
  }
}
