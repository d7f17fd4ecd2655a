/*
 * Supplies DesfireClientImpl instances to dependency injection, either through a Provider of
 * RxSecurityCore or directly from an instance already in hand.
 */
package com.solraria.kaas.security.provider.desfire;

import com.solraria.kaas.security.core.RxSecurityCore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DesfireClientImpl_Factory implements Factory<DesfireClientImpl> {
  private final Provider<RxSecurityCore> rxSecurityCoreProvider;

  public DesfireClientImpl_Factory(Provider<RxSecurityCore> rxSecurityCoreProvider) {
    this.rxSecurityCoreProvider = rxSecurityCoreProvider;
  }

  @Override
  public DesfireClientImpl get() {
    // Resolves the provider on every call and builds a new client each time, so instances share
    // nothing unless the provider returns a shared core.
    return new DesfireClientImpl(rxSecurityCoreProvider.get());
  }

  public static DesfireClientImpl_Factory create(Provider<RxSecurityCore> rxSecurityCoreProvider) {
    return new DesfireClientImpl_Factory(rxSecurityCoreProvider);
  }

  public static DesfireClientImpl newDesfireClientImpl(RxSecurityCore rxSecurityCore) {
    return new DesfireClientImpl(rxSecurityCore);
  }
}
