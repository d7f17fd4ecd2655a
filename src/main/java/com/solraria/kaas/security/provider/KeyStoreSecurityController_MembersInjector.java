/*
 * Fills the four @Inject fields of KeyStoreSecurityController from javax.inject providers, which
 * is how that controller's constructor gets its clients, key provider and security core. The
 * static inject methods assign the package-private fields directly, so this class must stay in the
 * same package as the controller.
 */
package com.solraria.kaas.security.provider;

import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.provider.desfire.DesfireClient;
import com.solraria.kaas.security.provider.tls.TlsClient;

import dagger.MembersInjector;

public final class KeyStoreSecurityController_MembersInjector implements MembersInjector<KeyStoreSecurityController> {
  private final javax.inject.Provider<TlsClient> tlsClientProvider;

  private final javax.inject.Provider<DesfireClient> desfireClientProvider;

  private final javax.inject.Provider<Provider> providerProvider;

  private final javax.inject.Provider<RxSecurityCore> securityCoreProvider;

  /**
   * Only the providers are kept. No dependency is fetched until injectMembers runs.
   */
  public KeyStoreSecurityController_MembersInjector(javax.inject.Provider<TlsClient> tlsClientProvider,
      javax.inject.Provider<DesfireClient> desfireClientProvider,
      javax.inject.Provider<Provider> providerProvider,
      javax.inject.Provider<RxSecurityCore> securityCoreProvider) {
    this.tlsClientProvider = tlsClientProvider;
    this.desfireClientProvider = desfireClientProvider;
    this.providerProvider = providerProvider;
    this.securityCoreProvider = securityCoreProvider;
  }

  public static MembersInjector<KeyStoreSecurityController> create(
      javax.inject.Provider<TlsClient> tlsClientProvider, javax.inject.Provider<DesfireClient> desfireClientProvider,
      javax.inject.Provider<Provider> providerProvider,
      javax.inject.Provider<RxSecurityCore> securityCoreProvider) {
    return new KeyStoreSecurityController_MembersInjector(tlsClientProvider, desfireClientProvider, providerProvider, securityCoreProvider);
  }

  @Override
  public void injectMembers(KeyStoreSecurityController instance) {
    // Each provider is asked once per injection, in field order. A provider that creates new
    // objects therefore gives each injected controller its own instances.
    injectTlsClient(instance, tlsClientProvider.get());
    injectDesfireClient(instance, desfireClientProvider.get());
    injectProvider(instance, providerProvider.get());
    injectSecurityCore(instance, securityCoreProvider.get());
  }

  /**
   * Writes the field directly, with no null check. Any value passed here, including null, replaces
   * what the controller held.
   */
  public static void injectTlsClient(KeyStoreSecurityController instance, TlsClient tlsClient) {
    instance.tlsClient = tlsClient;
  }

  public static void injectDesfireClient(KeyStoreSecurityController instance,
      DesfireClient desfireClient) {
    instance.desfireClient = desfireClient;
  }

  public static void injectProvider(KeyStoreSecurityController instance, Provider provider) {
    instance.provider = provider;
  }

  public static void injectSecurityCore(KeyStoreSecurityController instance,
      RxSecurityCore securityCore) {
    instance.securityCore = securityCore;
  }
}
