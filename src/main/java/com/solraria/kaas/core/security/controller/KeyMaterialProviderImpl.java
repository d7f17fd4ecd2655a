/*
 * Supplies ECC key material from two storage slots, chosen by keyZero: protected and unprotected.
 * warmUp initializes the vault. getKeyMaterial then loads the slot's Base64 text from
 * EncryptedKeyStorage and unwraps it through the Vault. When nothing is stored, it generates a key
 * pair with RxSecurityCore, wraps it and saves it. clear resets both stores, so the next request
 * generates a new pair.
 */
package com.solraria.kaas.core.security.controller;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.provider.storage.EncryptedKeyStorage;
import com.solraria.kaas.security.provider.vault.SdkEccKey;
import com.solraria.kaas.security.provider.vault.Vault;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Implementation of the Key Material provider that uses a Keystore and key material source
 */
public final class KeyMaterialProviderImpl implements KeyMaterialProvider {

    private final Vault keyStore;
    private final EncryptedKeyStorage keyMaterialSource;
    private final RxSecurityCore securityCore;

    /**
     * Seconds getKeyMaterial waits before it emits; 0 emits without waiting.
     */
    private int keyStoreDuration = 0;

    @Inject
    public KeyMaterialProviderImpl(final Vault keyStore,
                                   final EncryptedKeyStorage keyMaterialSource,
                                   final RxSecurityCore securityCore) {

        this.keyStore = keyStore;
        this.keyMaterialSource = keyMaterialSource;
        this.securityCore = securityCore;
    }

    @Override
    public Single<Boolean> warmUp(boolean forceReset) {

        // An exception from initializeVault ends the Single with that error instead of true.
        return Single.<Boolean>create((emitter) -> {

            this.keyStore.initializeVault(forceReset);
            emitter.onSuccess(true);

        }).subscribeOn(Schedulers.computation());
    }

    @Override
    public void setKeyStoreDuration(int keyStoreDuration) {
        this.keyStoreDuration = keyStoreDuration;
    }

    @Override
    public Single<com.solraria.kaas.security.internal.KeyMaterial> getKeyMaterial(boolean keyZero) {

        // true selects the protected slot and false the unprotected one.
        final EncryptedKeyStorage.KeyAlias keyMaterialId = keyZero ?
            EncryptedKeyStorage.KeyAlias.PROTECTED_KEYPAIR :
            EncryptedKeyStorage.KeyAlias.UNPROTECTED_KEYPAIR;

        // load runs when getKeyMaterial is called, before anyone subscribes. The delay, on
        // RxJava's computation scheduler, only postpones what is emitted. Null or empty stored
        // text counts as absent.
        return Single.just(this.keyMaterialSource.load(keyMaterialId))
            .delay(this.keyStoreDuration, TimeUnit.SECONDS)
            .flatMap(key -> {
                if(TextUtils.isEmpty(key)) {

                    // Nothing stored yet: generate a key pair and persist its encoded form
                    return securityCore.eccGenerateKeypair()
                        .map(keyPair -> new SdkEccKey(keyPair.getPrivateKey(), keyPair.getPublicKey()))
                        .map(eccKey -> keyStore.wrap(eccKey, keyZero))
                        .doOnSuccess(wrappedKeyMaterial -> {
                            // Only the encrypted bytes of the wrapped key are stored, and the
                            // wrapped object itself is still emitted downstream. A failing save
                            // ends the Single with that error.
                            String encodedKey = Base64.encodeToString(wrappedKeyMaterial.getEncrypted(), Base64.DEFAULT);

                            this.keyMaterialSource.save(keyMaterialId, encodedKey);
                        });
                }

                // Restore the key material from its stored Base64 form
                return Single.<SdkEccKey>create((emitter) -> {
                    // Malformed Base64 makes decode throw, which ends the Single with that error.
                    final byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

                    emitter.onSuccess(new SdkEccKey(keyBytes));
                }).map(wrappedKey -> this.keyStore.unwrap(wrappedKey, keyZero));

            }).map(keyMaterial -> (SdkEccKey) keyMaterial).map(keyMaterial -> new com.solraria.kaas.security.internal.KeyMaterial(keyMaterial.getPrivateKey(), keyMaterial.getPublicKey()));
    }

    @Override
    public Single<Vault.VaultState> getKeyStoreState() {
        return Single.just(keyStore.checkVaultState());
    }

    @Override
    public void clear() {

        keyMaterialSource.reset();
        keyStore.reset();
    }
}
