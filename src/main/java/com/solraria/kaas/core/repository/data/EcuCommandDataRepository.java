/*
 * Implements the ecu command repository by delegating each operation to the command repository
 * that the injected provider returns at call time. Sending stores and syncs the commands in one
 * step. When that Single fails, a sync scheduler is run at once as a side effect and the error
 * still reaches the subscriber. Reads, explicit sync-up and clearing pass straight through, and
 * the class is Parcelable over its single provider field.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryProvider;
import com.solraria.kaas.core.repository.data.sync.EcuCommandSyncScheduler;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * {@link EcuCommandRepository} data repository implementation.
 */
@Singleton
public class EcuCommandDataRepository implements EcuCommandRepository {

    private final EcuCommandRepositoryProvider ecuCommandDataStoreFactory;

    @Inject
    public EcuCommandDataRepository(
            EcuCommandRepositoryProvider ecuCommandDataStoreFactory) {
        this.ecuCommandDataStoreFactory = ecuCommandDataStoreFactory;
    }

    @Override
    public Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> commands) {
        // doOnError only observes the failure: a new EcuCommandSyncScheduler runs, and the Single
        // still ends with the same error, so callers see the failure even though a sync run was
        // triggered.
        return ecuCommandDataStoreFactory.getEcuCommandRepository().storeAndSyncEcuCommands(commands)
                // The commands stay queued; the sync worker sends them once the network is back.
                .doOnError(throwable -> new EcuCommandSyncScheduler().runNow());
    }

    @Override
    public Single<List<EcuCommand>> getAll() {
        return ecuCommandDataStoreFactory.getEcuCommandRepository().getEcuCommands();
    }

    @Override
    public Single<Boolean> syncUpEcuCommands() {
        return ecuCommandDataStoreFactory.getEcuCommandRepository().syncEcuCommands();
    }

    @Override
    public void evictAll() {
        ecuCommandDataStoreFactory.getEcuCommandRepository().clearAll();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ecuCommandDataStoreFactory, flags);
    }

    /**
     * Reads the provider back with its class's loader, and must read exactly what writeToParcel
     * writes; a new field has to be added to both in the same order.
     */
    protected EcuCommandDataRepository(Parcel in) {
        this.ecuCommandDataStoreFactory = in.readParcelable(EcuCommandRepositoryProvider.class.getClassLoader());
    }

    public static final Parcelable.Creator<EcuCommandDataRepository> CREATOR = new Parcelable.Creator<EcuCommandDataRepository>() {
        @Override
        public EcuCommandDataRepository createFromParcel(Parcel source) {
            return new EcuCommandDataRepository(source);
        }

        @Override
        public EcuCommandDataRepository[] newArray(int size) {
            return new EcuCommandDataRepository[size];
        }
    };
}
