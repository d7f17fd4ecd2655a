/*
 * Supplies VirtualKeyDataSourceProvider objects to the injection graph. create keeps a
 * VirtualKeyStore provider and a RestApi provider, and get pulls one value from each.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.VirtualKeyStore;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the virtual key data sources (VirtualKeyDataSourceProvider). Each get() asks both providers and returns a new
 * instance.
 */
public final class VirtualKeyVersionRepository_Factory implements Factory{
    private final Provider<VirtualKeyStore> cache;
    private final Provider<RestApi> restApi;

    private VirtualKeyVersionRepository_Factory(Provider<VirtualKeyStore> cache, Provider<RestApi> restApi) {
        this.cache = cache;
        this.restApi = restApi;
    }

    @Override
    public Object get() {
        // Passes the store first and the RestApi second.
        return new VirtualKeyDataSourceProvider(cache.get(), restApi.get());
    }

    /**
     * The constructor is private, so this static method is the only way to obtain the factory.
     */
    public static VirtualKeyVersionRepository_Factory create(Provider<VirtualKeyStore> cache, Provider<RestApi> restApi) {
        return new VirtualKeyVersionRepository_Factory(cache, restApi);
    }
}
