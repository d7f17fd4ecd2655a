/*
 * Dagger factory that builds a new RtcSyncDataSourceProvider on every get(), asking the RestApi
 * provider again each time; no instance is cached here.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for RtcSyncDataSourceProvider; a new provider on each get().
 */
public final class RtcSyncDataSourceProvider_Factory implements Factory{
    private final Provider<RestApi> restApi;

    /**
     * Private, so create() is the only way to get a factory.
     */
    private RtcSyncDataSourceProvider_Factory(Provider<RestApi> restApi) {
        this.restApi = restApi;
    }

    @Override
    public Object get() {
        // The raw Factory type makes get() return Object, so callers must cast the result.
        return new RtcSyncDataSourceProvider(restApi.get());
    }

    public static RtcSyncDataSourceProvider_Factory create(Provider<RestApi> restApi) {
        return new RtcSyncDataSourceProvider_Factory(restApi);
    }
}
