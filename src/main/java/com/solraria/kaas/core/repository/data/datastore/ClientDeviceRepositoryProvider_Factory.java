package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for a {@link ClientDeviceRepositoryProvider}
 *
 * @see ClientDeviceRepositoryProvider
 */
public final class ClientDeviceRepositoryProvider_Factory implements Factory
{
    private final Provider<RestApi> restApi;

    /**
     * Rest Api to communicate with the server
     *
     * @param restApi rest contact server tool
     */
    private ClientDeviceRepositoryProvider_Factory(Provider<RestApi> restApi)
    {
        this.restApi = restApi;
    }

    /**
     * Factory method creator
     *
     * @param restApi to communicate with the server
     * @return new Factory starter object
     */
    public static ClientDeviceRepositoryProvider_Factory create(Provider<RestApi> restApi)
    {
        return new ClientDeviceRepositoryProvider_Factory(restApi);
    }

    @Override
    public Object get()
    {
        // Each call asks the RestApi provider and builds a new ClientDeviceRepositoryProvider; nothing is kept
        // here.
        return new ClientDeviceRepositoryProvider(restApi.get());
    }
}
