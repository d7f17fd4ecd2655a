/*
 * Static helpers, each assigning one field of a Target. They must be in Target's package because
 * those fields have package access, which also keeps code outside the package from setting them
 * directly. Each call overwrites any earlier value, and a null argument is stored as given.
 */
package com.solraria.kaas.core.security.services;

import com.solraria.kaas.core.security.core.SerialNumber;
import com.solraria.kaas.core.security.services.keyderivation.KeyDeriver;
import com.solraria.kaas.core.security.services.random.Randomizer;
import com.solraria.kaas.core.security.services.securestore.SecureStoreManager;

/**
 * Sets the members of a {@link Target}, one method each, for the security component.
 */
public final class TargetInjector {

    /**
     * The private constructor keeps the class from being instantiated; it offers only static
     * methods.
     */
    private TargetInjector() {}

    /**
     * The calls are independent of one another, so their order does not matter; any field that is
     * not injected stays null.
     */
    public static void injectKeyDeriver(Target target, KeyDeriver keyDeriver) {
        target.keyDeriver = keyDeriver;
    }

    public static void injectRandomizer(Target target, Randomizer randomizer) {
        target.randomizer = randomizer;
    }

    public static void injectDeviceIdentifier(Target target, DeviceIdentifier deviceIdentifier) {
        target.deviceIdentifier = deviceIdentifier;
    }

    public static void injectSerialNumber(Target target, SerialNumber serialNumber) {
        target.serialNumber = serialNumber;
    }

    public static void injectSecureStoreManager(Target target, SecureStoreManager secureStoreManager) {
        target.secureStoreManager = secureStoreManager;
    }
}
