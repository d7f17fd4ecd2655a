package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.data.source.ClientDeviceRepository;
import com.solraria.kaas.core.security.core.RestClientDeviceRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory of the client device repository
 *
 * @see RestClientDeviceRepository
 */
@Singleton
public class ClientDeviceRepositoryProvider
{
    /**
     * Rest api to communicate with the server
     */
    private final RestApi restApi;

    /**
     * Client device repository provider
     *
     * @param restApi rest api to communicate with the server
     */
    @Inject
    public ClientDeviceRepositoryProvider(RestApi restApi)
    {
        this.restApi = restApi;
    }

    /**
     * A factory for the client device repository
     *
     * @return RestClientDeviceRepository
     */
    public final ClientDeviceRepository getClientDeviceRepository()
    {
        // Builds a new RestClientDeviceRepository on every call; all of them share the one RestApi
        // injected here.
        return new RestClientDeviceRepository(restApi);
    }
}
