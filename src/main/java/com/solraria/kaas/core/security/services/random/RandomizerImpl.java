package com.solraria.kaas.core.security.services.random;

import com.solraria.kaas.core.security.core.SerialNumber;

/**
 * The randomizer over the component's serial number.
 */
public final class RandomizerImpl implements Randomizer {
    private final SerialNumber serialNumber;

    public RandomizerImpl(SerialNumber serialNumber) {
        this.serialNumber = serialNumber;
    }
}
