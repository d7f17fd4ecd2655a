package com.solraria.kaas.core.security.services.securestore;

/**
 * Manages the secure store with its store keys; the security component creates one on every inject.
 */
public final class SecureStoreManager {
    private final StoreKeys storeKeys;
    private final SecureStore secureStore;

    private SecureStoreManager(StoreKeys storeKeys, SecureStore secureStore) {
        this.storeKeys = storeKeys;
        this.secureStore = secureStore;
    }

    public static SecureStoreManager create(StoreKeys storeKeys, SecureStore secureStore) {
        return new SecureStoreManager(storeKeys, secureStore);
    }
}
