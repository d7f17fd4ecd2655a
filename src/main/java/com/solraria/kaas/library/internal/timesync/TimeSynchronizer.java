/*
 * Contract for aligning a module's clock. It names the resource paths for the status, seed and set
 * exchanges, and declares a call that returns the sync result, a call that runs the sync without
 * returning it, and a stop call.
 */
package com.solraria.kaas.library.internal.timesync;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Single;

import java.net.URI;

public interface TimeSynchronizer {
    URI TIME_STATUS_PATH = URI.create("time/st");
    URI TIME_SEED_PATH = URI.create("time/seed");
    URI SET_PATH = URI.create("se/set");

    Single<TimeSyncResult> requestSync(final TransferService transferService,
                                       final VirtualKeyPrivate virtualKeyPrivate);
    void startSync(final TransferService transferService,
                   final VirtualKeyPrivate virtualKeyPrivate);
    void stop();
}
