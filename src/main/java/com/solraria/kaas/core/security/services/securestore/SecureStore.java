package com.solraria.kaas.core.security.services.securestore;

/**
 * The secure store that the security component builds: {@link SecureStoreApi23} from Android M on.
 */
public interface SecureStore {
}
