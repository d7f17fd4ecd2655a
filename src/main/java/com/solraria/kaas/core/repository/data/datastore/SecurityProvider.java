package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.data.source.ClientDeviceRepository;
import com.solraria.kaas.core.security.core.RestClientDeviceRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to generate security class needed by Key Core
 *
 * @see RestClientDeviceRepository
 */
@Singleton
public class SecurityProvider
{
    /**
     * Rest api to communicate with the server
     */
    private final RestApi restApi;

    /**
     * Private security provider
     *
     * @param restApi rest api to communicate with the server
     */
    @Inject
    public SecurityProvider(RestApi restApi)
    {
        this.restApi = restApi;
    }

    /**
     * A factory for ecu command security
     *
     * @return RestClientDeviceRepository
     */
    public final ClientDeviceRepository getEcuCommandSecurity()
    {
        // Builds a new RestClientDeviceRepository on every call; all of them share the one RestApi
        // injected here.
        return new RestClientDeviceRepository(restApi);
    }
}
