/*
 * Fills the five injected fields of SecurityControllerImpl, each from its own javax.inject
 * Provider. create and the constructor only store the Providers. injectMembers then calls get on
 * each one and hands the result to a static setter. The setters assign the package-private fields
 * directly, which works only because this class is in the same package as those fields.
 */
package com.solraria.kaas.core.security.controller;

import com.solraria.kaas.security.provider.desfire.DesfireClient;
import com.solraria.kaas.security.provider.tls.TlsClient;
import com.solraria.kaas.core.security.controller.storage.EcuMessageProvider;
import com.solraria.kaas.security.core.RxSecurityCore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SecurityControllerImpl_MembersInjector implements MembersInjector<SecurityControllerImpl> {
    /**
     * Each Provider stays unused until injectMembers, so building this injector creates no
     * dependency.
     */
    private final Provider<TlsClient> sessionProvider;

    private final Provider<DesfireClient> desfireProvider;

    private final Provider<KeyMaterialProvider> keyMaterialProvider;

    private final Provider<RxSecurityCore> securityCoreProvider;

    private final Provider<EcuMessageProvider> ecuMessageProvider;

    public SecurityControllerImpl_MembersInjector(Provider<TlsClient> sessionProvider,
        Provider<DesfireClient> desfireProvider,
        Provider<KeyMaterialProvider> keyMaterialProvider,
        Provider<RxSecurityCore> securityCoreProvider,
        Provider<EcuMessageProvider> ecuMessageProvider) {
        this.sessionProvider = sessionProvider;
        this.desfireProvider = desfireProvider;
        this.keyMaterialProvider = keyMaterialProvider;
        this.securityCoreProvider = securityCoreProvider;
        this.ecuMessageProvider = ecuMessageProvider;
    }

    public static MembersInjector<SecurityControllerImpl> create(Provider<TlsClient> sessionProvider,
        Provider<DesfireClient> desfireProvider,
        Provider<KeyMaterialProvider> keyMaterialProvider,
        Provider<RxSecurityCore> securityCoreProvider,
        Provider<EcuMessageProvider> ecuMessageProvider) {
        return new SecurityControllerImpl_MembersInjector(sessionProvider, desfireProvider, keyMaterialProvider, securityCoreProvider, ecuMessageProvider);
    }

    /**
     * Order: TLS client, DESFire client, key material provider, security core, ECU message
     * provider. Each get runs on every call, so a second injection assigns whatever the Providers
     * return then.
     */
    @Override
    public void injectMembers(SecurityControllerImpl instance) {
        injectSessionProvider(instance, sessionProvider.get());
        injectDesfireProvider(instance, desfireProvider.get());
        injectKeyMaterialProvider(instance, keyMaterialProvider.get());
        injectSecurityCoreProvider(instance, securityCoreProvider.get());
        injectEcuMessageProvider(instance, ecuMessageProvider.get());
    }

    /**
     * The static setters can each set one field on an instance without involving the other
     * Providers.
     */
    public static void injectSessionProvider(
        SecurityControllerImpl instance, TlsClient sessionProvider) {
        instance.sessionProvider = sessionProvider;
    }

    public static void injectDesfireProvider(
        SecurityControllerImpl instance, DesfireClient desfireProvider) {
        instance.desfireProvider = desfireProvider;
    }

    public static void injectKeyMaterialProvider(
        SecurityControllerImpl instance, KeyMaterialProvider keyMaterialProvider) {
        instance.keyMaterialProvider = keyMaterialProvider;
    }

    public static void injectSecurityCoreProvider(
        SecurityControllerImpl instance, RxSecurityCore securityCoreProvider) {
        instance.securityCoreProvider = securityCoreProvider;
    }

    public static void injectEcuMessageProvider(
        SecurityControllerImpl instance, EcuMessageProvider ecuMessageProvider) {
        instance.ecuMessageProvider = ecuMessageProvider;
    }
}
