package com.solraria.kaas.core.security.controller;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.controller.keystore.KeyData;
import com.solraria.kaas.core.security.controller.keystore.KeyStoreManager;
import com.solraria.kaas.core.security.controller.storage.KeyMaterialStorage;
import com.solraria.kaas.core.security.core.SecurityCore;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Implementation of the Key Material provider that uses a Keystore and key material source
 */
public final class KeyMaterialProviderImpl implements KeyMaterialProvider {

    private final KeyStoreManager keyStore;
    private final KeyMaterialStorage keyMaterialSource;
    private final SecurityCore keyStoreSource;

    /**
     * Delay in seconds added to every getKeyMaterial call. A value of 0 adds no wait.
     */
    private int keyStoreDuration = 0;

    @Inject
    public KeyMaterialProviderImpl(final KeyStoreManager keyStore,
                                   final KeyMaterialStorage keyMaterialSource,
                                   final SecurityCore keyStoreSource) {

        this.keyStore = keyStore;
        this.keyMaterialSource = keyMaterialSource;
        this.keyStoreSource = keyStoreSource;
    }

    /**
     * Initializes the key store on the computation scheduler. It always emits true, unless
     * initialize throws, in which case the Single fails instead.
     */
    @Override
    public Single<Boolean> warmUp(boolean forceReset) {

        return Single.<Boolean>create((emitter) -> {

            this.keyStore.initialize(forceReset);
            emitter.onSuccess(true);

        }).subscribeOn(Schedulers.computation());
    }

    @Override
    public void setKeyStoreDuration(int keyStoreDuration) {
        this.keyStoreDuration = keyStoreDuration;
    }

    @Override
    public Single<com.solraria.kaas.core.security.internal.KeyMaterial> getKeyMaterial(boolean keyZero) {

        // Passing true selects KEY_ZERO; passing false selects KEY_ONE.
        final KeyMaterialStorage.Slot keyMaterialId = keyZero ?
            KeyMaterialStorage.Slot.KEY_ZERO :
            KeyMaterialStorage.Slot.KEY_ONE;

        // The stored value is read when this method is called, not on subscription, and before the
        // delay.
        return Single.just(this.keyMaterialSource.read(keyMaterialId))
            .delay(this.keyStoreDuration, TimeUnit.SECONDS)
            .flatMap(key -> {
                // A null or empty stored value means a new key pair is generated.
                if(TextUtils.isEmpty(key)) {

                    // Nothing stored yet: generate a key pair and persist its encoded form
                    return keyStoreSource.generateKeyPair()
                        .map(keyPair -> new KeyData(keyPair.getPrivateKey(), keyPair.getPublicKey()))
                        .map(makePrivKey -> keyStore.storeKeys(makePrivKey, keyZero))
                        .doOnSuccess(wrappedKeyMaterial -> {
                            String thaPrivateKey = Base64.encodeToString(wrappedKeyMaterial.getEncoded(), Base64.DEFAULT);

                            this.keyMaterialSource.write(keyMaterialId, thaPrivateKey);
                        });
                }

                // Restore the key material from its stored Base64 form
                return Single.<KeyData>create((emitter) -> {
                    // Invalid Base64 throws here, and the returned Single fails with that error.
                    final byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

                    emitter.onSuccess(new KeyData(keyBytes));
                }).map(keyMaterialKeys -> this.keyStore.loadKeys(keyMaterialKeys, keyZero));

            }).map(keyMaterial -> new com.solraria.kaas.core.security.internal.KeyMaterial(keyMaterial.getPrivateKey(), keyMaterial.getPublicKey()));
    }

    @Override
    public Single<KeyStoreManager.VaultState> getKeyStoreState() {
        // The vault state is read when this method is called, not on subscription.
        return Single.just(keyStore.getVaultState());
    }

    @Override
    public void clear() {

        keyMaterialSource.clear();
        keyStore.clear();
    }
}
