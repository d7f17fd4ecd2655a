/*
 * Keeps one ECC key pair per alias, protected or unprotected, as a vault-wrapped blob stored in
 * Base64 under that alias. On lookup, an empty or missing entry causes a fresh pair to be
 * generated, wrapped by the vault and saved. An existing entry is decoded and unwrapped instead,
 * and either way the result becomes KeyMaterial. reset clears the stored blobs and then the vault.
 */
package com.solraria.kaas.security.provider;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.internal.KeyMaterial;
import com.solraria.kaas.security.provider.storage.EncryptedKeyStorage;
import com.solraria.kaas.security.provider.vault.LocalKey;
import com.solraria.kaas.security.provider.vault.SdkEccKey;
import com.solraria.kaas.security.provider.vault.Vault;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class KeystoreProvider implements Provider {

    public static final String CONFIDENTIALITY_KEY_ALGORITHM = "AES";
    public static final String INTEGRITY_KEY_ALGORITHM = "HmacSHA256";

    private final RxSecurityCore securityCore;
    private final Vault vault;
    private final EncryptedKeyStorage encryptedKeyStorage;

    @Inject
    public KeystoreProvider(final Vault vault, final EncryptedKeyStorage encryptedKeyStorage, final RxSecurityCore securityCore) {
        this.vault = vault;
        this.encryptedKeyStorage = encryptedKeyStorage;
        this.securityCore = securityCore;
    }

    @Override
    public Single<Boolean> initialize(final boolean isLockCcc) {
        // The vault is initialized on the computation scheduler each time the Single is
        // subscribed. An exception from initializeVault reaches the subscriber as an error.
        return Single.<Boolean>create(emitter -> {
            vault.initializeVault(isLockCcc);
            emitter.onSuccess(Boolean.TRUE);
        }).subscribeOn(Schedulers.computation());
    }

    @Override
    public Single<KeyMaterial> getKeyPair(final boolean lockCcc) {
        EncryptedKeyStorage.KeyAlias alias = getKeyAlias(lockCcc);

        // The storage load runs when getKeyPair is called, not on subscription, because
        // Single.just takes an already computed value.
        return Single.just(encryptedKeyStorage.load(alias))
                .flatMap(generateOrUnwrapLocalKey(lockCcc, alias))
                .map(vaultKeyToKeyMaterial());
    }

    private Function<String, SingleSource<? extends LocalKey>> generateOrUnwrapLocalKey(final boolean lockCcc, final EncryptedKeyStorage.KeyAlias alias) {
        return vaultKey -> {
            // A null or empty stored value means no pair exists yet for this alias. The storage is
            // written only after the vault has wrapped the new pair, so a failed wrap leaves the
            // alias empty.
            if (TextUtils.isEmpty(vaultKey)) {
                return securityCore.eccGenerateKeypair()
                        .map(keypair -> new SdkEccKey(keypair.getPrivateKey(), keypair.getPublicKey()))
                        .map(eccKey -> vault.wrap(eccKey, lockCcc))
                        .doOnSuccess(wrapped -> {
                            // Base64.DEFAULT inserts line breaks into long output, and the decode
                            // in the other branch accepts them.
                            final String encryptedBase64 = Base64.encodeToString(wrapped.getEncrypted(), Base64.DEFAULT);
                            encryptedKeyStorage.save(alias, encryptedBase64);
                        });
            } else {
                // Already wrapped...
                return Single.<SdkEccKey>create((emitter) -> {
                    byte[] encrypted = Base64.decode(vaultKey, Base64.DEFAULT);
                    SdkEccKey keyToBeUnwrapped = new SdkEccKey(encrypted);
                    emitter.onSuccess(keyToBeUnwrapped);
                }).map(key -> vault.unwrap(key, lockCcc));
            }
        };
    }

    private static Function<LocalKey, KeyMaterial> vaultKeyToKeyMaterial() {
        return localKey -> {
            // The cast assumes the vault returns SdkEccKey. Any other LocalKey throws
            // ClassCastException, which fails the Single.
            SdkEccKey eccKey = (SdkEccKey) localKey;
            return new KeyMaterial(eccKey.getPrivateKey(), eccKey.getPublicKey());
        };
    }

    private static EncryptedKeyStorage.KeyAlias getKeyAlias(final boolean lockCcc) {
        return lockCcc ? EncryptedKeyStorage.KeyAlias.PROTECTED_KEYPAIR : EncryptedKeyStorage.KeyAlias.UNPROTECTED_KEYPAIR;
    }

    @Override
    public Single<Vault.VaultState> checkVaultState() {
        return Single.just(vault.checkVaultState());
    }

    @Override
    public void reset() {
        encryptedKeyStorage.reset();
        vault.reset();
    }
}
