/*
 * Factory for the serial number, which takes no inputs and is the shared dependency of the key
 * deriver and randomizer factories.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import com.solraria.kaas.core.security.core.SerialNumber;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the serial number
 *
 */
public final class SecurityModule_ProvideSerialNumberFactory implements Factory<SerialNumber> {
    private final SecurityModule securityModule;

    private SecurityModule_ProvideSerialNumberFactory(SecurityModule securityModule) {
        this.securityModule = securityModule;
    }



    public static SecurityModule_ProvideSerialNumberFactory create(SecurityModule securityModule) {
        return new SecurityModule_ProvideSerialNumberFactory(securityModule);
    }

    @Override
    public final SerialNumber get() {
        // Not cached here, so each call makes a new SerialNumber; the sharing comes only from the
        // component's memoizing wrapper.
        return Preconditions.checkNotNull(securityModule.provideSerialNumber(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
