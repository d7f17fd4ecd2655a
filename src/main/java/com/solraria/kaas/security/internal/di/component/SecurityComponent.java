package com.solraria.kaas.security.internal.di.component;

import com.solraria.kaas.core.security.controller.SecurityControllerImpl;
import com.solraria.kaas.security.internal.di.module.SecurityModule;
import com.solraria.kaas.security.provider.KeyStoreSecurityController;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Dagger2 component that is using for dependency injection to all subcomponents of security module
 */
@Component(modules = SecurityModule.class)
@Singleton
public interface SecurityComponent {
    /**
     * Sets the controller's TLS client, DESFire client, provider and security core. The controller
     * itself is created elsewhere.
     */
    void inject(KeyStoreSecurityController keyStoreSecurityController);

    void inject(SecurityControllerImpl securityControllerImpl);
}
