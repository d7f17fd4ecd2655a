package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.cache.VirtualKeyVersionCache;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for VirtualKeyVersionRepository. Each get() asks both providers and returns a new
 * instance.
 */
public final class VirtualKeyVersionRepository_Factory implements Factory{
    private final Provider<VirtualKeyVersionCache> cache;
    private final Provider<RestApi> restApi;

    private VirtualKeyVersionRepository_Factory(Provider<VirtualKeyVersionCache> cache, Provider<RestApi> restApi) {
        this.cache = cache;
        this.restApi = restApi;
    }

    @Override
    public Object get() {
        // The argument order, cache then restApi, must match the repository constructor.
        return new VirtualKeyVersionRepository(cache.get(), restApi.get());
    }

    public static VirtualKeyVersionRepository_Factory create(Provider<VirtualKeyVersionCache> cache, Provider<RestApi> restApi) {
        return new VirtualKeyVersionRepository_Factory(cache, restApi);
    }
}
