package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuMessagePrivate;

/**
 * The backend's answer to a time sync: the ECU message that sets the shared device's clock.
 */
public final class RtcSyncPrivate {

    private final EcuMessagePrivate ecuMessagePrivate;

    public RtcSyncPrivate(EcuMessagePrivate ecuMessagePrivate) {
        this.ecuMessagePrivate = ecuMessagePrivate;
    }

    public EcuMessagePrivate getEcuMessagePrivate() {
        return ecuMessagePrivate;
    }
}
