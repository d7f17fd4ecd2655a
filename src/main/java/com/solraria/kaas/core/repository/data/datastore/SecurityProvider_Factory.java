package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for a {@link SecurityProvider}
 *
 * @see SecurityProvider
 */
public final class SecurityProvider_Factory implements Factory
{
    private final Provider<RestApi> restApi;

    /**
     * Rest Api to communicate with the server
     *
     * @param restApi rest contact server tool
     */
    private SecurityProvider_Factory(Provider<RestApi> restApi)
    {
        this.restApi = restApi;
    }

    /**
     * Factory method creator
     *
     * @param restApi to communicate with the server
     * @return new Factory starter object
     */
    public static SecurityProvider_Factory create(Provider<RestApi> restApi)
    {
        return new SecurityProvider_Factory(restApi);
    }

    @Override
    public Object get()
    {
        // Each call asks the RestApi provider and builds a new SecurityProvider; nothing is kept
        // here.
        return new SecurityProvider(restApi.get());
    }
}
