/*
 * Builds KeystoreProvider from its three dependencies. get() resolves each javax.inject provider
 * at call time, and newKeystoreProvider takes ready-made instances.
 */
package com.solraria.kaas.security.provider;

import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.provider.storage.EncryptedKeyStorage;
import com.solraria.kaas.security.provider.vault.Vault;

import dagger.internal.Factory;

public final class KeystoreProvider_Factory implements Factory<KeystoreProvider> {
  private final javax.inject.Provider<Vault> vaultProvider;

  private final javax.inject.Provider<EncryptedKeyStorage> encryptedKeyStorageProvider;

  private final javax.inject.Provider<RxSecurityCore> securityCoreProvider;

  public KeystoreProvider_Factory(javax.inject.Provider<Vault> vaultProvider,
      javax.inject.Provider<EncryptedKeyStorage> encryptedKeyStorageProvider,
      javax.inject.Provider<RxSecurityCore> securityCoreProvider) {
    this.vaultProvider = vaultProvider;
    this.encryptedKeyStorageProvider = encryptedKeyStorageProvider;
    this.securityCoreProvider = securityCoreProvider;
  }

  @Override
  public KeystoreProvider get() {
    // A new KeystoreProvider is built on every call, with no caching here. Any sharing depends on
    // what the injected providers return.
    return new KeystoreProvider(vaultProvider.get(), encryptedKeyStorageProvider.get(), securityCoreProvider.get());
  }

  public static KeystoreProvider_Factory create(javax.inject.Provider<Vault> vaultProvider,
      javax.inject.Provider<EncryptedKeyStorage> encryptedKeyStorageProvider,
      javax.inject.Provider<RxSecurityCore> securityCoreProvider) {
    return new KeystoreProvider_Factory(vaultProvider, encryptedKeyStorageProvider, securityCoreProvider);
  }

  /**
   * Skips the providers entirely and passes the given instances straight to the constructor.
   */
  public static KeystoreProvider newKeystoreProvider(Vault vault, EncryptedKeyStorage encryptedKeyStorage,
      RxSecurityCore securityCore) {
    return new KeystoreProvider(vault, encryptedKeyStorage, securityCore);
  }
}
