/*
 * Builds EcuCommandRepositoryProvider objects for Dagger. create keeps three providers, one each
 * for the RestApi, the EcuCommandCache and the mapper. Each get() pulls one value from each
 * provider and passes them to the provider's constructor.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for an {@link EcuCommandRepositoryProvider}
 */
public final class EcuCommandRepositoryProvider_Factory implements Factory
{
    private final Provider<RestApi>                 restApi;
    private final Provider<com.solraria.kaas.core.repository.cache.EcuCommandCache> cache;
    private final Provider<EcuCommandPrivateDataMapper>    ecuCommandMapper;

    private EcuCommandRepositoryProvider_Factory(Provider<RestApi> restApi, Provider<com.solraria.kaas.core.repository.cache.EcuCommandCache> cache, Provider<EcuCommandPrivateDataMapper> ecuCommandMapper)
    {
        this.restApi = restApi;
        this.cache = cache;
        this.ecuCommandMapper = ecuCommandMapper;
    }

    /**
     * The constructor is private, so create is the only way to build this factory.
     */
    public static EcuCommandRepositoryProvider_Factory create(Provider<RestApi> restApi, Provider<com.solraria.kaas.core.repository.cache.EcuCommandCache> cache, Provider<EcuCommandPrivateDataMapper> ecuCommandMapper)
    {
        return new EcuCommandRepositoryProvider_Factory(restApi, cache, ecuCommandMapper);
    }

    @Override
    public Object get()
    {
        // Each call asks all three providers anew and returns a new EcuCommandRepositoryProvider,
        // with the arguments in the order its constructor takes them.
        return new EcuCommandRepositoryProvider(restApi.get(), cache.get(), ecuCommandMapper.get());
    }
}
