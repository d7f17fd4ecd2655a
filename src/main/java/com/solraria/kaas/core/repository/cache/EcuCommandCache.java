package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Single;

import java.util.List;

/**
 * ECU commands queued in the local database until the backend has them.
 */
public interface EcuCommandCache extends Parcelable {
    void saveEcuCommands(EcuCommand... ecuCommands);
    Single<List<EcuCommand>> getEcuCommands();
    void deleteEcuCommands(EcuCommand... ecuCommands);
    void deleteEcuCommand(EcuCommand ecuCommand);
    void clearEcuCommands();
}
