/*
 * Declares the ECU command operations. Callers can store commands and sync them with the backend,
 * sync on demand or in the background, read the local list, or clear everything.
 */
package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Single;

import java.util.List;

/**
 * ECU commands kept locally and sent up to the backend.
 */
public interface EcuCommandRepository
{
    Single<Boolean> storeAndSyncEcuCommands(List<EcuCommandPrivate> ecuCommands);

    Single<Boolean> syncEcuCommands();

    Single<List<EcuCommand>> getEcuCommands();

    void syncEcuCommandsInBackground();

    void clearAll();
}
