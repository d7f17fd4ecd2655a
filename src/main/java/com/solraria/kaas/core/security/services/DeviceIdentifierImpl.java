/*
 * Keeps the storage, secure store and serial number it is given in final fields that are fixed at
 * construction. Callers can pass the same SerialNumber instance to other services so that they
 * share it.
 */
package com.solraria.kaas.core.security.services;

import com.solraria.kaas.core.security.core.SerialNumber;
import com.solraria.kaas.core.security.services.securestore.SecureStore;
import com.solraria.kaas.core.security.services.storage.Storage;

/**
 * The device identifier over the component's storage, secure store and serial number.
 */
public final class DeviceIdentifierImpl implements DeviceIdentifier {
    private final Storage storage;
    private final SecureStore secureStore;
    private final SerialNumber serialNumber;

    /**
     * No argument is checked, so a null is stored as given.
     */
    public DeviceIdentifierImpl(Storage storage, SecureStore secureStore, SerialNumber serialNumber) {
        this.storage = storage;
        this.secureStore = secureStore;
        this.serialNumber = serialNumber;
    }
}
