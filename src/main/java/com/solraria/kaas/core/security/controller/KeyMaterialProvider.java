package com.solraria.kaas.core.security.controller;

import com.solraria.kaas.security.internal.KeyMaterial;
import com.solraria.kaas.security.provider.vault.Vault;

import io.reactivex.Single;

/**
 * Key material for the security controller: the key store is warmed up once, then each key pair is
 * loaded from storage or generated on first use.
 */
public interface KeyMaterialProvider {

    Single<Boolean> warmUp(boolean forceReset);

    void setKeyStoreDuration(int keyStoreDuration);

    /**
     * @param keyZero true for the protected key pair, false for the unprotected one
     */
    Single<KeyMaterial> getKeyMaterial(boolean keyZero);

    Single<Vault.VaultState> getKeyStoreState();

    void clear();
}
