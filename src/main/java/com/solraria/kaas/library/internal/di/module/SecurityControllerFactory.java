/*
 * Builds the security controller on each get by passing a security configuration from the injected
 * provider into the module's provideSecurityController. A null from the module is rejected with a
 * NullPointerException.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.security.SecurityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.core.security.SecurityController} objects.
 */
public final class SecurityControllerFactory implements Factory {

    private final KAASLibraryModule module;
    /**
     * The configuration is pulled from this provider inside get, so it is resolved per request
     * rather than at construction.
     */
    private final Provider<SecurityFactory.Config> securityConfigProvider;

    private SecurityControllerFactory(KAASLibraryModule module, Provider<SecurityFactory.Config> securityConfigProvider) {
        this.module = module;
        this.securityConfigProvider = securityConfigProvider;
    }

    /**
     * The constructor is private, so callers must go through create.
     */
    public static SecurityControllerFactory create(KAASLibraryModule module, Provider<SecurityFactory.Config> securityConfigProvider) {
        return new SecurityControllerFactory(module, securityConfigProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(module.provideSecurityController(securityConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
