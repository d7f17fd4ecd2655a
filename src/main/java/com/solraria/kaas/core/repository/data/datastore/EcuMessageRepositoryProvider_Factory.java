package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.EcuMessageStore;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for a {@link EcuMessageRepositoryProvider}
 */
public final class EcuMessageRepositoryProvider_Factory implements Factory
{
    /**
     * An ECU message database access.
     */
    private final Provider<EcuMessageStore> messageCache;

    /**
     * Rest api interact with  keycore server using REST api.
     */
    private final Provider<RestApi> restApi;

    /**
     * Factory constructor method
     *
     * @param messageCache a ECU message database
     * @param restApi      a rest api for the keyCore server
     */
    private EcuMessageRepositoryProvider_Factory(Provider<EcuMessageStore> messageCache, Provider<RestApi> restApi)
    {
        // Holds the providers, not the values; they are resolved only when get() runs.
        this.messageCache = messageCache;
        this.restApi = restApi;
    }

    /**
     * Factory create method
     *
     * @param messageCache a ECU message database
     * @param restApi      a rest api for the keyCore server
     * @return the factory context
     */
    public static EcuMessageRepositoryProvider_Factory create(Provider<EcuMessageStore> messageCache, Provider<RestApi> restApi)
    {
        return new EcuMessageRepositoryProvider_Factory(messageCache, restApi);
    }

    /**
     * Construct a {@link EcuMessageRepositoryProvider}
     *
     * @return a {@link EcuMessageRepositoryProvider}
     */
    @Override
    public Object get()
    {
        // Each call asks both providers and returns a new EcuMessageRepositoryProvider; the argument order
        // must match its constructor.
        return new EcuMessageRepositoryProvider(messageCache.get(), restApi.get());
    }
}
