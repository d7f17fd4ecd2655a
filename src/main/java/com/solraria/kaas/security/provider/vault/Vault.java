/*
 * Declares the vault contract of initialising, checking state, wrapping, unwrapping and resetting,
 * along with the keystore, algorithm and cipher settings its implementations share.
 */
package com.solraria.kaas.security.provider.vault;

import android.security.keystore.KeyProperties;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;

import java.security.KeyStore;

public interface Vault {
    
    String VAULT_CRYPTOGRAPHY = KeyProperties.KEY_ALGORITHM_RSA;
    int VAULT_KEY_SIZE = 2048;

    String KEYSTORE_PROVIDER = "AndroidKeyStore";
    KeyStore.LoadStoreParameter LOAD_STORE_PARAMETER = null;

    /**
     * RSA with PKCS#1 v1.5 padding; ECB here only means that each call processes a single RSA
     * block.
     */
    String CIPHER = "RSA/ECB/PKCS1Padding";

    void initializeVault(boolean withUserAuthentication);

    VaultState checkVaultState();

    LocalKey wrap(LocalKey key, boolean withUserAuthentication);

    LocalKey unwrap(LocalKey key, boolean withUserAuthentication) throws CorruptedKeystoreException;

    void reset();

    enum VaultState {
        VALID,
        CORRUPTED;

        /**
         * True only for VALID; CORRUPTED gives false.
         */
        public boolean isValid() {
            return equals(VALID);
        }
    }
}
