/*
 * Dagger factory that resolves the cache and RestApi providers on each get() and builds a new
 * VirtualKeyDataSourceProvider from them; it keeps no instance of its own.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.VirtualKeyStore;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyDataSourceProvider_Factory implements Factory<VirtualKeyDataSourceProvider> {
    private final Provider<VirtualKeyStore> cacheProvider;
    private final Provider<RestApi> restApiProvider;

    /**
     * Private; create() is the only entry point.
     */
    private VirtualKeyDataSourceProvider_Factory(Provider<VirtualKeyStore> cacheProvider, Provider<RestApi> restApiProvider) {
        this.cacheProvider = cacheProvider;
        this.restApiProvider = restApiProvider;
    }

    @Override
    public VirtualKeyDataSourceProvider get() {
        // Arguments go in constructor order, cache then RestApi; swapping them would not compile
        // because the types differ.
        return new VirtualKeyDataSourceProvider(cacheProvider.get(), restApiProvider.get());
    }

    public static VirtualKeyDataSourceProvider_Factory create(Provider<VirtualKeyStore> cacheProvider, Provider<RestApi> restApiProvider) {
        return new VirtualKeyDataSourceProvider_Factory(cacheProvider, restApiProvider);
    }
}
