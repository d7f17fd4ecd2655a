/*
 * Hands out RTC sync data sources built on one injected RestApi. It can also be written to an
 * Android Parcel and read back from one, carrying only that RestApi.
 */
package com.solraria.kaas.core.repository.data.datastore;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSource;
import com.solraria.kaas.core.security.core.KeyCoreRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides the {@link KeyCoreRepository}
 */
@Singleton
public class RtcSyncDataSourceProvider implements Parcelable
{
    private final RestApi restApi;

    @Inject
    public RtcSyncDataSourceProvider(RestApi restApi)
    {
        this.restApi = restApi;
    }

    public final RtcSyncDataSource getRtcSyncDataSource()
    {
        // A new KeyCoreRepository per call, all sharing the injected RestApi.
        return new KeyCoreRepository(restApi);
    }

    /**
     * Reads back the single RestApi slot that writeToParcel fills, so the two methods must read
     * and write the same fields in the same order.
     */
    protected    RtcSyncDataSourceProvider(Parcel in) {
        restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    /**
     * writeParcelable takes a Parcelable, so the RestApi type must be one for this to compile.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.restApi, flags);
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Parcelable.Creator<RtcSyncDataSourceProvider> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {return new RtcSyncDataSourceProvider(source);}

        @Override
        public final Object[] newArray(int size) {return new RtcSyncDataSourceProvider[size];}
    };
}
