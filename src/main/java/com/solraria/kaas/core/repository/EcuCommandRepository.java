/*
 * Declares the ECU command repository contract: fetch all commands, send private commands, evict
 * all, and sync up, each asynchronous except evictAll. Implementations must also be Parcelable.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Single;

import java.util.List;

public interface EcuCommandRepository extends Parcelable {

    Single<List<EcuCommand>> getAll();

    Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> commands);

    void evictAll();
    
    Single<Boolean> syncUpEcuCommands();

}
