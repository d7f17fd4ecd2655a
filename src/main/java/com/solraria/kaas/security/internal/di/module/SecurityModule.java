/*
 * Declares how each security dependency is made from the stored context and keyguard validity.
 * Core, TLS client, DESFire client, vault and encrypted storage are marked singleton, so the
 * component keeps one of each, and both clients are built on that same core. The Provider binding
 * is unscoped and only exposes a KeystoreProvider through the Provider interface.
 */
package com.solraria.kaas.security.internal.di.module;

import android.content.Context;
import android.os.Build;

import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.provider.KeystoreProvider;
import com.solraria.kaas.security.provider.Provider;
import com.solraria.kaas.security.provider.desfire.DesfireClient;
import com.solraria.kaas.security.provider.desfire.DesfireClientImpl;
import com.solraria.kaas.security.provider.storage.EncryptedKeyStorage;
import com.solraria.kaas.security.provider.tls.TlsClient;
import com.solraria.kaas.security.provider.tls.TlsClientImpl;
import com.solraria.kaas.security.provider.vault.LollipopTeeVault;
import com.solraria.kaas.security.provider.vault.MarshmallowTeeVault;
import com.solraria.kaas.security.provider.vault.Vault;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Main module for all subcomponents helps to construct {@link com.solraria.kaas.security.provider.KeyStoreSecurityController}
 */

@Module
public class SecurityModule {

    private final Context context;
    private final int keyguardValidity;

    public SecurityModule(Context context, int keyguardValidity) {
        this.context = context;
        this.keyguardValidity = keyguardValidity;
    }

    @Provides
    @Singleton
    Vault provideVault() {
        // On API 23 (M) and later the vault gets the keyguard validity value; below that it gets
        // the context instead, so within this module keyguardValidity only affects M and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new MarshmallowTeeVault(keyguardValidity);
        } else {
            return new LollipopTeeVault(context);
        }
    }

    @Provides
    @Singleton
    EncryptedKeyStorage provideEncryptedKeyStorage() {
        return new EncryptedKeyStorage(context);
    }

    @Provides
    @Singleton
    RxSecurityCore provideSecurityCore() {
        return new RxSecurityCore();
    }

    @Provides
    @Singleton
    TlsClient provideTlsClient(RxSecurityCore core) {
        return new TlsClientImpl(core);
    }

    @Provides
    @Singleton
    DesfireClient provideDesfireClient(RxSecurityCore core) {
        return new DesfireClientImpl(core);
    }

    @Provides
    Provider provideProvider(KeystoreProvider keystoreProvider) {
        return keystoreProvider;
    }
}
