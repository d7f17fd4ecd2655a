/*
 * Adapts the module's device identifier method to a Factory. It can run per get() from a provider
 * of DeviceIdentifierImpl, or through the static method that takes the impl directly; the
 * component uses the static method with a fresh impl.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import com.solraria.kaas.core.security.services.DeviceIdentifier;
import com.solraria.kaas.core.security.services.DeviceIdentifierImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the device identifier
 *
 */
public final class SecurityModule_ProvideDeviceIdentifierFactory
        implements Factory<DeviceIdentifier> {
    private final SecurityModule securityModule;
    private final Provider<DeviceIdentifierImpl> deviceIdentifierImplProvider;

    private SecurityModule_ProvideDeviceIdentifierFactory(SecurityModule securityModule, Provider<DeviceIdentifierImpl> deviceIdentifierImplProvider) {
        this.securityModule = securityModule;
        this.deviceIdentifierImplProvider = deviceIdentifierImplProvider;
    }

    public static SecurityModule_ProvideDeviceIdentifierFactory create(SecurityModule securityModule, Provider<DeviceIdentifierImpl> deviceIdentifierImplProvider) {
        return new SecurityModule_ProvideDeviceIdentifierFactory(securityModule, deviceIdentifierImplProvider);
    }

    @Override
    public final DeviceIdentifier get() {
        // No caching: every get() pulls a new value from the provider and passes it through the
        // module.
        return provideDeviceIdentifier(securityModule, deviceIdentifierImplProvider.get());
    }

    public static DeviceIdentifier provideDeviceIdentifier(
            SecurityModule securityModule, DeviceIdentifierImpl deviceIdentifierImpl) {
        // Throws NullPointerException with this message if the module returns null, which here
        // happens only when a null impl is passed in.
        return Preconditions.checkNotNull(
                securityModule.provideDeviceIdentifier(deviceIdentifierImpl),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
