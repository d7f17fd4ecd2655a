/*
 * Holds one cache and one REST client and builds virtual key data sources on them. The remote
 * source gets both, and the local source gets only the cache. Each getter call returns a new
 * instance.
 */
package com.solraria.kaas.core.repository.data.datastore;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.VirtualKeyStore;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualKeyDataSourceProvider implements Parcelable {

    private final VirtualKeyStore cache;
    private final RestApi restApi;

    @Inject
    public VirtualKeyDataSourceProvider(VirtualKeyStore cache,
        RestApi restApi) {
        this.cache = cache;
        this.restApi = restApi;
    }

    public VirtualKeyDataSource getRemoteDataSource() {
        return new RemoteVirtualKeyDataSource(restApi, cache);
    }

    public VirtualKeyDataSource getLocalDataSource() {
        return new LocalVirtualKeyDataSource(cache);
    }

    protected VirtualKeyDataSourceProvider(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, so the two methods must
        // change together.
        cache = in.readParcelable(VirtualKeyStore.class.getClassLoader());
        restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel.
     */
    public static final Creator<VirtualKeyDataSourceProvider> CREATOR = new Creator<VirtualKeyDataSourceProvider>() {
        @Override
        public VirtualKeyDataSourceProvider createFromParcel(Parcel in) {
            return new VirtualKeyDataSourceProvider(in);
        }

        @Override
        public VirtualKeyDataSourceProvider[] newArray(int size) {
            return new VirtualKeyDataSourceProvider[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // cache is written first, then restApi, matching the Parcel constructor.
        dest.writeParcelable(cache, flags);
        dest.writeParcelable(restApi, flags);
    }
}
