/*
 * Serves ecu messages as domain objects by reading entities from a store chosen through the
 * injected provider and converting them with the entity mapper as the last step of every chain.
 * The no-argument and single-id reads build a Flowable over the local store, which is created
 * lazily on subscription; the list-of-ids read starts from the remote store as a Single. Each
 * chain replaces a NetworkConnectionException with a local read and re-emits any other error
 * before mapping. The class is also Parcelable, writing the provider and then the mapper.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.datastore.EcuMessageRepositoryProvider;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapper;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

@Singleton
public class EcuMessageDataRepository implements EcuMessageRepository {

    /**
     * Queried on every call, so each read uses whatever store the provider hands out at that
     * moment.
     */
    private final EcuMessageRepositoryProvider ecuMessageDataStoreFactory;
    private final EcuMessageEntityMapper ecuMessageEntityDataMapper;

    @Inject
    public EcuMessageDataRepository(
        EcuMessageRepositoryProvider ecuMessageDataStoreFactory,
        EcuMessageEntityMapper ecuMessageEntityDataMapper
    ) {
        this.ecuMessageDataStoreFactory = ecuMessageDataStoreFactory;
        this.ecuMessageEntityDataMapper = ecuMessageEntityDataMapper;
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages() {
        // fromCallable defers getLocalEcuMessageRepository until subscription, and anything thrown
        // there travels down the chain as an error. On a NetworkConnectionException the handler
        // reads the full local list again.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::getLocalEcuMessageRepository)
            .flatMap(dataStore -> dataStore.getEcuMessages())
            .onErrorResumeNext(handleFlowableNetworkConnectionException())
            .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds) {
        // remoteStore() is called as soon as this method runs, not on subscription as in the
        // Flowable variants. The fallback keeps only the messages of the requested ids.
        return Single.just(ecuMessageDataStoreFactory.getRemoteEcuMessageRepository())
            .flatMap(dataStore -> dataStore.getEcuMessages(sharedDeviceIds))
            .onErrorResumeNext(handleSingleNetworkConnectionException(sharedDeviceIds))
            .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId) {
        // This read routes errors through the no-argument Flowable handler, so a
        // NetworkConnectionException is answered with the local getEcuMessages() stream.
        return Flowable.fromCallable(ecuMessageDataStoreFactory::getLocalEcuMessageRepository)
            .flatMap(dataStore -> dataStore.getEcuMessages(sharedDeviceId))
            .onErrorResumeNext(handleFlowableNetworkConnectionException())
            .map(ecuMessageEntityDataMapper::toEcuMessages);
    }

    @Override
    public void evictAll() {
        // Clears only the local store; nothing remote is touched.
        ecuMessageDataStoreFactory.getLocalEcuMessageRepository().clearEcuMessages();
    }

    // On a network failure, falls back to the messages of the ecu message store for those ids.
    private Function<Throwable, SingleSource<? extends List<EcuMessageEntity>>> handleSingleNetworkConnectionException(List<String> sharedDeviceIds) {
        return throwable -> {
            // Only NetworkConnectionException is replaced; an error from the local read itself
            // goes to the subscriber with no second fallback.
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.getLocalEcuMessageRepository().getEcuMessages(sharedDeviceIds);
            }
            // Re-emits the original error so non-network failures are not hidden.
            return Single.error(throwable);
        };
    }

    /**
     * Applies the same rule as the Single handler, but as a Publisher for the Flowable chains; the
     * fallback is the full local list, whatever the original query was.
     */
    private Function<Throwable, Publisher<? extends List<EcuMessageEntity>>> handleFlowableNetworkConnectionException() {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return ecuMessageDataStoreFactory.getLocalEcuMessageRepository().getEcuMessages();
            }
            return Flowable.error(throwable);
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these two in this same order, so any change must be made in
        // both places.
        dest.writeParcelable(this.ecuMessageDataStoreFactory, flags);
        dest.writeParcelable(this.ecuMessageEntityDataMapper, flags);
    }

    protected EcuMessageDataRepository(Parcel in) {
        this.ecuMessageDataStoreFactory = in.readParcelable(
            EcuMessageRepositoryProvider.class.getClassLoader()
        );
        this.ecuMessageEntityDataMapper = in.readParcelable(
            EcuMessageEntityMapper.class.getClassLoader()
        );
    }

    public static final Parcelable.Creator<EcuMessageDataRepository> CREATOR = new Parcelable.Creator<EcuMessageDataRepository>() {
        @Override
        public EcuMessageDataRepository createFromParcel(Parcel source) {
            return new EcuMessageDataRepository(source);
        }

        @Override
        public EcuMessageDataRepository[] newArray(int size) {
            return new EcuMessageDataRepository[size];
        }
    };
}
