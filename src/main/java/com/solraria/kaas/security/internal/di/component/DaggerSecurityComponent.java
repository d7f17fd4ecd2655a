/*
 * Concrete SecurityComponent that wires SecurityModule bindings into the two controller types. The
 * constructor stores the module and wraps each singleton factory in DoubleCheck, so core, TLS
 * client, DESFire client, vault and encrypted storage are each built lazily on first use and then
 * reused for the component's lifetime. Each inject call pulls those shared instances and hands
 * them to the target's members injectors, while KeystoreProvider and KeyMaterialProviderImpl are
 * created anew per call around the same vault, storage and core. Calling Injector.init again
 * builds a new component and with it a new set of instances.
 */
package com.solraria.kaas.security.internal.di.component;

import com.solraria.kaas.core.security.controller.KeyMaterialProviderImpl;
import com.solraria.kaas.core.security.controller.SecurityControllerImpl;
import com.solraria.kaas.core.security.controller.SecurityControllerImpl_MembersInjector;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.internal.di.module.SecurityModule;
import com.solraria.kaas.security.internal.di.module.SecurityModule_ProvideDesfireClientFactory;
import com.solraria.kaas.security.internal.di.module.SecurityModule_ProvideEncryptedKeyStorageFactory;
import com.solraria.kaas.security.internal.di.module.SecurityModule_ProvideProviderFactory;
import com.solraria.kaas.security.internal.di.module.SecurityModule_ProvideSecurityCoreFactory;
import com.solraria.kaas.security.internal.di.module.SecurityModule_ProvideTlsClientFactory;
import com.solraria.kaas.security.internal.di.module.SecurityModule_ProvideVaultFactory;
import com.solraria.kaas.security.provider.KeyStoreSecurityController;
import com.solraria.kaas.security.provider.KeyStoreSecurityController_MembersInjector;
import com.solraria.kaas.security.provider.KeystoreProvider;
import com.solraria.kaas.security.provider.desfire.DesfireClient;
import com.solraria.kaas.security.provider.storage.EncryptedKeyStorage;
import com.solraria.kaas.security.provider.tls.TlsClient;
import com.solraria.kaas.security.provider.vault.Vault;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSecurityComponent implements SecurityComponent {
    /**
     * Five cached bindings, all assigned once in initialize and shared by both inject methods.
     */
    private Provider<DesfireClient> provideDesfireClientProvider;
    private Provider<EncryptedKeyStorage> provideEncryptedKeyStorageProvider;
    private Provider<RxSecurityCore> provideSecurityCoreProvider;
    private Provider<TlsClient> provideTlsClientProvider;
    private Provider<Vault> provideVaultProvider;
    /**
     * Kept after construction because getProvider needs the module at every injection for the
     * unscoped Provider binding.
     */
    private final SecurityModule securityModule;

    private DaggerSecurityComponent(SecurityModule securityModule) {
        this.securityModule = securityModule;
        initialize(securityModule);
    }

    /**
     * Entry point for construction; DefaultComponentBuilder is the caller shown here.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Not cached: builds a new KeystoreProvider per call, though its vault, storage and core are
     * the component's single instances.
     */
    private KeystoreProvider getKeystoreProvider() {
        return new KeystoreProvider(provideVaultProvider.get(), provideEncryptedKeyStorageProvider.get(),
                provideSecurityCoreProvider.get());
    }

    private com.solraria.kaas.security.provider.Provider getProvider() {
        return SecurityModule_ProvideProviderFactory.proxyProvideProvider(securityModule, getKeystoreProvider());
    }

    private void initialize(SecurityModule module) {
        // Core must be assigned first, because the TLS and DESFire factories capture this field's
        // current value; with null captured, their get would fail with NullPointerException.
        provideSecurityCoreProvider = DoubleCheck.provider(SecurityModule_ProvideSecurityCoreFactory.create(module));
        provideTlsClientProvider = DoubleCheck.provider(
                SecurityModule_ProvideTlsClientFactory.create(module, provideSecurityCoreProvider));
        provideDesfireClientProvider = DoubleCheck.provider(
                SecurityModule_ProvideDesfireClientFactory.create(module, provideSecurityCoreProvider));
        provideVaultProvider = DoubleCheck.provider(SecurityModule_ProvideVaultFactory.create(module));
        provideEncryptedKeyStorageProvider = DoubleCheck.provider(
                SecurityModule_ProvideEncryptedKeyStorageFactory.create(module));
    }

    @Override
    public void inject(KeyStoreSecurityController keyStoreSecurityController) {
        injectKeyStoreSecurityController(keyStoreSecurityController);
    }

    /**
     * Members are set in this order; on the first injection, fetching the TLS client also creates
     * the shared core through its factory, and later gets return the cached objects.
     */
    private KeyStoreSecurityController injectKeyStoreSecurityController(KeyStoreSecurityController instance) {
        KeyStoreSecurityController_MembersInjector.injectTlsClient(instance, provideTlsClientProvider.get());
        KeyStoreSecurityController_MembersInjector.injectDesfireClient(instance, provideDesfireClientProvider.get());
        KeyStoreSecurityController_MembersInjector.injectProvider(instance, getProvider());
        KeyStoreSecurityController_MembersInjector.injectSecurityCore(instance, provideSecurityCoreProvider.get());
        return instance;
    }

    /**
     * The same clients, vault, storage and core as the KeyStoreSecurityController gets. No
     * EcuMessageProvider is bound: nothing in the program implements one.
     */
    @Override
    public void inject(SecurityControllerImpl securityControllerImpl) {
        SecurityControllerImpl_MembersInjector.injectSessionProvider(securityControllerImpl, provideTlsClientProvider.get());
        SecurityControllerImpl_MembersInjector.injectDesfireProvider(securityControllerImpl, provideDesfireClientProvider.get());
        // A new KeyMaterialProviderImpl per injection, built from the same cached vault, storage
        // and core that KeystoreProvider receives.
        SecurityControllerImpl_MembersInjector.injectKeyMaterialProvider(securityControllerImpl, new KeyMaterialProviderImpl(
                provideVaultProvider.get(), provideEncryptedKeyStorageProvider.get(), provideSecurityCoreProvider.get()));
        SecurityControllerImpl_MembersInjector.injectSecurityCoreProvider(securityControllerImpl, provideSecurityCoreProvider.get());
    }

    public static final class Builder {
        private SecurityModule securityModule;

        private Builder() {
        }

        public Builder securityModule(SecurityModule securityModule) {
            // Null is rejected here with NullPointerException rather than later at build time.
            this.securityModule = Preconditions.checkNotNull(securityModule);
            return this;
        }

        public SecurityComponent build() {
            // Throws IllegalStateException if securityModule was never set, since there is no
            // default module to fall back on.
            Preconditions.checkBuilderRequirement(securityModule, SecurityModule.class);
            return new DaggerSecurityComponent(securityModule);
        }
    }
}
