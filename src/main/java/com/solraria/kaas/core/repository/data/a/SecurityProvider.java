package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.core.EcuCommandSecurity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to generate security class needed by Key Core
 *
 * @see EcuCommandSecurity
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
     * @return EcuCommandSecurity
     */
    public final CommandSecurity getEcuCommandSecurity()
    {
        // Builds a new EcuCommandSecurity on every call; all of them share the one RestApi
        // injected here.
        return new EcuCommandSecurity(restApi);
    }
}
