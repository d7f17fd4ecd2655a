/*
 * Factory around the module's secure store method, with no dependencies; the component wraps it so
 * construction happens once per component.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import com.solraria.kaas.core.security.services.securestore.SecureStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the secure store
 *
 */
public final class SecurityModule_ProvideSecureStoreFactory implements Factory<SecureStore> {
    private final SecurityModule securityModule;

    private SecurityModule_ProvideSecureStoreFactory(SecurityModule securityModule) {
        this.securityModule = securityModule;
    }



    public static SecurityModule_ProvideSecureStoreFactory create(SecurityModule securityModule) {
        return new SecurityModule_ProvideSecureStoreFactory(securityModule);
    }

    @Override
    public final SecureStore get() {
        // Exceptions from construction, checked ones included, propagate unchanged; a null result
        // throws NullPointerException.
        return Preconditions.checkNotNull(securityModule.provideSecureStore(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
