/*
 * Factory for storage that leaves the choice by API level to the module; the component memoizes
 * the result.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import com.solraria.kaas.core.security.services.storage.Storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the storage
 *
 */
public final class SecurityModule_ProvideStorageFactory implements Factory<Storage> {
    private final SecurityModule securityModule;

    private SecurityModule_ProvideStorageFactory(SecurityModule securityModule) {
        this.securityModule = securityModule;
    }



    public static SecurityModule_ProvideStorageFactory create(SecurityModule securityModule) {
        return new SecurityModule_ProvideStorageFactory(securityModule);
    }

    @Override
    public final Storage get() {
        // Each call returns a new StorageApi23 or StorageLegacy, depending on the device's API
        // level; a null result throws NullPointerException.
        return Preconditions.checkNotNull(securityModule.provideStorage(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
