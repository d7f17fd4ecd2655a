package com.solraria.kaas.core.security.services.storage;

/**
 * Persistence of the security component: {@link StorageApi23} from Android M on, else
 * {@link StorageLegacy}.
 */
public interface Storage {
}
