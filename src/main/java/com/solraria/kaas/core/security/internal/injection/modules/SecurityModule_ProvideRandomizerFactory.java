/*
 * Factory that builds a randomizer from the serial number its provider supplies; the component
 * memoizes the result, so the module method runs once per component.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import com.solraria.kaas.core.security.services.random.Randomizer;
import com.solraria.kaas.core.security.core.SerialNumber;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the randomizer
 *
 */
public final class SecurityModule_ProvideRandomizerFactory implements Factory<Randomizer> {
    private final SecurityModule securityModule;
    /**
     * Shares the component's serial number provider with the key deriver factory, so both services
     * receive the same SerialNumber.
     */
    private final Provider<SerialNumber> serialNumberProvider;

    private SecurityModule_ProvideRandomizerFactory(SecurityModule securityModule, Provider<SerialNumber> serialNumberProvider) {
        this.securityModule = securityModule;
        this.serialNumberProvider = serialNumberProvider;
    }



    public static SecurityModule_ProvideRandomizerFactory create(SecurityModule securityModule, Provider<SerialNumber> serialNumberProvider) {
        return new SecurityModule_ProvideRandomizerFactory(securityModule, serialNumberProvider);
    }

    @Override
    public final Randomizer get() {
        // Each call asks the module again and throws NullPointerException with this message if the
        // module returns null.
        return Preconditions.checkNotNull(securityModule.provideRandomizer(serialNumberProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
