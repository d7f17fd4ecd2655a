package com.solraria.kaas.ble;

import io.reactivex.Completable;

/**
 * The services of one connected device. The concrete type depends on the device type.
 */
public interface KaasBleConnection {

    /**
     * Completes once the device's characteristics are ready to carry messages.
     */
    Completable open();

    void close();
}
