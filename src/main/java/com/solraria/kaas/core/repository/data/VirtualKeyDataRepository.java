/*
 * Serves virtual keys as domain objects, using a remote and a local data source picked through the
 * injected provider plus two mappers between entities and keys. Live and refresh reads go to the
 * remote source and fall back to the local one on a NetworkConnectionException; id lookups read
 * the local source only. Writes go two ways: updateVirtualKeys saves mapped entities locally,
 * while create, update and revoke send requests to the remote source with no fallback. The class
 * is Parcelable over its three fields.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.data.datastore.VirtualKeyDataSourceProvider;
import com.solraria.kaas.core.repository.data.datastore.VirtualKeyDataSource;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.entity.mapper.EntityToVirtualKeyMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyToEntityMapper;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

/**
 * {@link VirtualKeyPrivate} data repository implementation.
 */
@Singleton
public class VirtualKeyDataRepository implements VirtualKeyRepository {

    /**
     * Asked for a data source inside each call, so this class never holds the remote or local
     * store itself.
     */
    private final VirtualKeyDataSourceProvider virtualKeyDataStoreFactory;
    /**
     * Converts entities to domain keys as the last step of each chain that returns keys.
     */
    private final EntityToVirtualKeyMapper virtualKeyEntityDataMapper;
    /**
     * Converts domain keys to entities, used only before saving in updateVirtualKeys.
     */
    private final VirtualKeyToEntityMapper virtualKeyPrivateDataMapper;

    @Inject
    public VirtualKeyDataRepository(
            VirtualKeyDataSourceProvider virtualKeyDataStoreFactory,
            EntityToVirtualKeyMapper virtualKeyEntityDataMapper,
            VirtualKeyToEntityMapper virtualKeyPrivateDataMapper) {
        this.virtualKeyDataStoreFactory = virtualKeyDataStoreFactory;
        this.virtualKeyEntityDataMapper = virtualKeyEntityDataMapper;
        this.virtualKeyPrivateDataMapper = virtualKeyPrivateDataMapper;
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getVirtualKeys() {
        // The remote source is fetched on subscription. After a network error, the subscriber
        // receives whatever the local observeAll stream emits in place of the remote one.
        return Flowable.fromCallable(virtualKeyDataStoreFactory::getRemoteDataSource)
                .flatMap(VirtualKeyDataSource::observeAll)
                .onErrorResumeNext(handleFlowableNetworkConnectionException())
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys() {
        // Local only, with no error handler, so any failure reaches the subscriber.
        return Flowable.fromCallable(virtualKeyDataStoreFactory::getLocalDataSource)
                .flatMap(VirtualKeyDataSource::observeAll)
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> refreshVirtualKeys() {
        // One-shot remote fetch of all keys. On a network error the fallback takes the first list
        // from the local observeAll stream, and it fails if that stream ends without emitting.
        return Single.fromCallable(virtualKeyDataStoreFactory::getRemoteDataSource)
                .flatMap(VirtualKeyDataSource::getAll)
                .onErrorResumeNext(handleSingleNetworkConnectionException())
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> getVirtualKey(String id) {
        // Lookup by id reads the local store only and never reaches the remote one.
        return Single.fromCallable(virtualKeyDataStoreFactory::getLocalDataSource)
                .flatMap(dataStore -> dataStore.getAllById(id))
                .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<VirtualKeyPrivate> getVirtualKey(String id, boolean flagClientDevicePublicKeyOnline) {
        // Always reads from localStore. The flag is only passed through to getByIdAndPublicKeyOnline.
        return Single.fromCallable(virtualKeyDataStoreFactory::getLocalDataSource)
            .flatMap(dataStore -> dataStore.getByIdAndPublicKeyOnline(id, flagClientDevicePublicKeyOnline))
            .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public void evictAll() {
        // Clears the local source only; remote keys are untouched.
        virtualKeyDataStoreFactory.getLocalDataSource().clear();
    }

    @Override
    public Single<List<VirtualKeyPrivate>> updateVirtualKeys(List<VirtualKeyPrivate> virtualKeys) {
        // Maps keys to entities before saving, then maps the list that save emits back to keys, so
        // the result reflects what save returns rather than the input objects.
        return Single.just(virtualKeys)
            .map(virtualKeyPrivateDataMapper::toEntities)
            .flatMap(virtualKeyPrivateList -> virtualKeyDataStoreFactory
                .getLocalDataSource()
                .save(virtualKeyPrivateList)
            )
            .map(virtualKeyEntityDataMapper::toVirtualKeys);
    }

    @Override
    public Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest jsonRequest) {
        // Single.just evaluates getRemoteDataSource when this method is called, not on
        // subscription, so a failure there is thrown to the caller instead of being delivered as
        // an error. Create, update and revoke have no local fallback.
        return Single.just(virtualKeyDataStoreFactory.getRemoteDataSource())
            .flatMap(dataStore -> dataStore.create(jsonRequest))
            .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest jsonRequest) {
        // Uses the same eager lookup as createVirtualKey; any error, network or not, reaches the
        // subscriber.
        return Single.just(virtualKeyDataStoreFactory.getRemoteDataSource())
            .flatMap(dataStore -> dataStore.update(jsonRequest))
            .map(virtualKeyEntityDataMapper::toVirtualKey);
    }

    @Override
    public Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest jsonRequest) {
        // The response content is discarded: any successful revoke maps to SUCCESSFUL, and a
        // failure arrives only as an error, never as another result value.
        return Single.just(virtualKeyDataStoreFactory.getRemoteDataSource())
            .flatMap(dataStore -> dataStore.revoke(jsonRequest))
            .map(response -> VirtualKeyRevocationResult.SUCCESSFUL);
    }

    // On a network failure, falls back to the keys held by the local store.
    private Function<Throwable, SingleSource<? extends List<VirtualKeyEntity>>> handleSingleNetworkConnectionException() {
        return throwable -> {
            // Every error goes to Plop.w before the decision, including errors that are then
            // re-emitted.
            Plop.w(throwable);
            if (throwable instanceof NetworkConnectionException) {
                // firstOrError turns the local stream into a Single of its first list, so the
                // refresh still completes with one value.
                return virtualKeyDataStoreFactory.getLocalDataSource().observeAll().firstOrError();
            }
            return Single.error(throwable);
        };
    }

    private Function<Throwable, Publisher<? extends List<VirtualKeyEntity>>> handleFlowableNetworkConnectionException() {
        return throwable -> {
            // Also passes every error to Plop.w first. Unlike the Single handler, it returns the
            // whole local stream, not just its first value.
            Plop.w(throwable);
            if (throwable instanceof NetworkConnectionException) {
                return virtualKeyDataStoreFactory.getLocalDataSource().observeAll();
            }
            return Flowable.error(throwable);
        };
    }

    private Function<Throwable, SingleSource<? extends List<VirtualKeyEntity>>> handleNetworkConnectionException(String id) {
        return throwable -> {
            if (throwable instanceof NetworkConnectionException) {
                return virtualKeyDataStoreFactory.getLocalDataSource().getAllById(id);
            }
            return Single.error(throwable);
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: provider, then the entity-to-key mapper,
        // then the key-to-entity mapper.
        dest.writeParcelable(this.virtualKeyDataStoreFactory, flags);
        dest.writeParcelable(this.virtualKeyEntityDataMapper, flags);
        dest.writeParcelable(this.virtualKeyPrivateDataMapper, flags);
    }

    protected VirtualKeyDataRepository(Parcel in) {
        this.virtualKeyDataStoreFactory = in.readParcelable(VirtualKeyDataSourceProvider.class.getClassLoader());
        this.virtualKeyEntityDataMapper = in.readParcelable(EntityToVirtualKeyMapper.class.getClassLoader());
        this.virtualKeyPrivateDataMapper = in.readParcelable(VirtualKeyToEntityMapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<VirtualKeyDataRepository> CREATOR = new Parcelable.Creator<VirtualKeyDataRepository>() {
        @Override
        public VirtualKeyDataRepository createFromParcel(Parcel source) {
            return new VirtualKeyDataRepository(source);
        }

        @Override
        public VirtualKeyDataRepository[] newArray(int size) {
            return new VirtualKeyDataRepository[size];
        }
    };
}
