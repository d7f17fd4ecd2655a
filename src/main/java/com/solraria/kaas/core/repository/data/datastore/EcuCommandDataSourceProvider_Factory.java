package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.VirtualKeyStore;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandDataSourceProvider_Factory implements Factory<EcuCommandDataSourceProvider> {
    private final Provider<VirtualKeyStore> cacheProvider;
    private final Provider<RestApi> restApiProvider;

    private EcuCommandDataSourceProvider_Factory(Provider<VirtualKeyStore> cacheProvider, Provider<RestApi> restApiProvider) {
        this.cacheProvider = cacheProvider;
        this.restApiProvider = restApiProvider;
    }

    @Override
    public EcuCommandDataSourceProvider get() {
        return new EcuCommandDataSourceProvider(cacheProvider.get(), restApiProvider.get());
    }

    public static EcuCommandDataSourceProvider_Factory create(Provider<VirtualKeyStore> cacheProvider, Provider<RestApi> restApiProvider) {
        return new EcuCommandDataSourceProvider_Factory(cacheProvider, restApiProvider);
    }
}
