package com.solraria.kaas.core.repository.data.datastore;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.cache.EcuMessageStore;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides the ECU message repositories.
 */
@Singleton
public class EcuMessageRepositoryProvider implements Parcelable
{
    /**
     * An ECU message database access.
     */
    private final EcuMessageStore messageCache;

    /**
     * Rest api interact with  keycore server using REST api.
     */
    private final RestApi restApi;

    /**
     * @param messageCache an ECU message database access.
     * @param restApi      restApi interact with  keycore server using REST api.
     */
    @Inject
    public EcuMessageRepositoryProvider(EcuMessageStore messageCache, RestApi restApi)
    {
        this.messageCache = messageCache;
        this.restApi = restApi;
    }

    /**
     * Get the remote {@link RemoteEcuMessageRepository}
     *
     * @return ecu message repository with access to the server database in order to get the ECU message
     */
    public final EcuMessageRepository getRemoteEcuMessageRepository()
    {
        // Each call builds a new repository over the same cache and REST api; no instance is kept.
        return new RemoteEcuMessageRepository(restApi, messageCache);
    }

    /**
     * Get the local {@link EcuMessageRepository}
     *
     * @return ecu message repository reading the ECU messages from the local database only.
     */
    public EcuMessageRepository getLocalEcuMessageRepository()
    {
        // Also new on every call; it shares the injected cache.
        return new LocalEcuMessageRepository(messageCache);
    }

    /**
     * Reads in the same order writeToParcel writes: cache, then restApi. Changing one order
     * without the other mixes up the fields.
     */
    protected    EcuMessageRepositoryProvider(Parcel in) {
        messageCache = in.readParcelable(EcuMessageStore.class.getClassLoader());
        restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.messageCache, flags);
        dest.writeParcelable(this.restApi, flags);
    }

    /**
     * 0: no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<EcuMessageRepositoryProvider> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {return new EcuMessageRepositoryProvider(source);}

        @Override
        public final Object[] newArray(int size) {return new EcuMessageRepositoryProvider[size];}
    };
}
