package com.solraria.kaas.core.security.services.storage;

/**
 * The storage from Android M (API 23) on, for the given SDK version.
 */
public final class StorageApi23 implements Storage {
    private final int sdkVersion;

    public StorageApi23(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
