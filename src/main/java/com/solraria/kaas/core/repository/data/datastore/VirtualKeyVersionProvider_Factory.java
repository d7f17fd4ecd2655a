package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for VirtualKeyVersionProvider; a new provider on each get().
 */
public final class VirtualKeyVersionProvider_Factory implements Factory{
    private final Provider<RestApi> restApi;

    private VirtualKeyVersionProvider_Factory(Provider<RestApi> restApi) {
        this.restApi = restApi;
    }

    @Override
    public Object get() {
        return new VirtualKeyVersionProvider(restApi.get());
    }

    public static VirtualKeyVersionProvider_Factory create(Provider<RestApi> restApi) {
        return new VirtualKeyVersionProvider_Factory(restApi);
    }
}
