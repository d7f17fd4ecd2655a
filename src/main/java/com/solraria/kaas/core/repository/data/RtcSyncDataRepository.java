/*
 * Implements the RTC sync repository by passing each request to the data source that the injected
 * provider returns at call time and returning its Single unchanged. The repository is also
 * Parcelable: its one field, the provider, is written as a Parcelable and read back with that
 * type's class loader, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.solraria.kaas.core.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.datastore.RtcSyncDataSourceProvider;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * {@link RtcSyncRepository} data repository implementation.
 */
@Singleton
public class RtcSyncDataRepository implements RtcSyncRepository {
    /**
     * Looked up again in every getRtcSync call rather than cached.
     */
    private final RtcSyncDataSourceProvider rtcSyncDataStoreFactory;

    /**
     * Constructs a {@link RtcSyncRepository}.
     */
    @Inject
    public RtcSyncDataRepository(RtcSyncDataSourceProvider rtcSyncDataStoreFactory) {
        this.rtcSyncDataStoreFactory = rtcSyncDataStoreFactory;
    }

    @Override
    public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request) {
        return rtcSyncDataStoreFactory.getRtcSyncDataSource().getRtcSync(request);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.rtcSyncDataStoreFactory, flags);
    }

    protected RtcSyncDataRepository(Parcel in) {
        // Must read exactly what writeToParcel writes; a second field would have to be added to
        // both in the same order.
        this.rtcSyncDataStoreFactory = in.readParcelable(RtcSyncDataSourceProvider.class.getClassLoader());
    }

    public static final Parcelable.Creator<RtcSyncDataRepository> CREATOR = new Parcelable.Creator<RtcSyncDataRepository>() {
        @Override
        public RtcSyncDataRepository createFromParcel(Parcel source) {
            return new RtcSyncDataRepository(source);
        }

        @Override
        public RtcSyncDataRepository[] newArray(int size) {
            return new RtcSyncDataRepository[size];
        }
    };
}
