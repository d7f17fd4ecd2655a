package com.solraria.kaas.core.security.services;

import com.solraria.kaas.core.security.core.SerialNumber;
import com.solraria.kaas.core.security.services.keyderivation.KeyDeriver;
import com.solraria.kaas.core.security.services.random.Randomizer;
import com.solraria.kaas.core.security.services.securestore.SecureStoreManager;

/**
 * The class that the security component fills; TargetInjector sets each member.
 */
public class Target {
    KeyDeriver keyDeriver;
    Randomizer randomizer;
    DeviceIdentifier deviceIdentifier;
    SerialNumber serialNumber;
    SecureStoreManager secureStoreManager;
}
