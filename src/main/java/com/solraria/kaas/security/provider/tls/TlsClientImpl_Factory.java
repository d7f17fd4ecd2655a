/*
 * Supplies TlsClientImpl instances to dependency injection, either through a Provider of
 * RxSecurityCore or directly from a given core.
 */
package com.solraria.kaas.security.provider.tls;

import com.solraria.kaas.security.core.RxSecurityCore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TlsClientImpl_Factory implements Factory<TlsClientImpl> {
  private final Provider<RxSecurityCore> rxSecurityCoreProvider;

  public TlsClientImpl_Factory(Provider<RxSecurityCore> rxSecurityCoreProvider) {
    this.rxSecurityCoreProvider = rxSecurityCoreProvider;
  }

  @Override
  public TlsClientImpl get() {
    // Each call fetches a core from the provider and returns a fresh client, so retry and timeout
    // settings are never shared between instances.
    return new TlsClientImpl(rxSecurityCoreProvider.get());
  }

  public static TlsClientImpl_Factory create(Provider<RxSecurityCore> rxSecurityCoreProvider) {
    return new TlsClientImpl_Factory(rxSecurityCoreProvider);
  }

  public static TlsClientImpl newTlsClientImpl(RxSecurityCore rxSecurityCore) {
    return new TlsClientImpl(rxSecurityCore);
  }
}
