package com.solraria.kaas.core.security.services.keyderivation;

import com.solraria.kaas.core.security.core.SerialNumber;

/**
 * The key deriver over the component's serial number.
 */
public final class KeyDeriverImpl implements KeyDeriver {
    private final SerialNumber serialNumber;

    public KeyDeriverImpl(SerialNumber serialNumber) {
        this.serialNumber = serialNumber;
    }
}
