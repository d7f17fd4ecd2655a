package com.solraria.kaas.security.provider;

import com.solraria.kaas.security.internal.KeyMaterial;
import com.solraria.kaas.security.provider.vault.Vault;

import io.reactivex.Single;

/**
 * The base interface for a provider of the key pairs kept in a vault.
 */
public interface Provider {

    /**
     * Initializes the vault. When operation succeeds, {@code true} is emitted.
     *
     * @param isLockCcc {@code true} if locking CCC
     * @return {@code true} once initialized
     */
    Single<Boolean> initialize(final boolean isLockCcc);

    /**
     * Provides the stored KeyPair. Private key is either unprotected normal private key, or
     * protected private key for storing CCC into a vault. When no corresponding KeyPair is found,
     * then a new one is generated.
     *
     * @param lockCcc {@code true} if key should be locked in vault
     * @return KeyPair for given key alias
     */
    Single<KeyMaterial> getKeyPair(final boolean lockCcc);

    /**
     * Emits the current state of the vault that holds the key pairs.
     */
    Single<Vault.VaultState> checkVaultState();

    /**
     * Drops the stored key pairs and resets the vault, so the next getKeyPair generates a new
     * pair.
     */
    void reset();
}
