package com.solraria.kaas.core.repository.data.datastore;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory for a {@link EcuCommandRepository}.
 *
 * @see EcuCommandRepository
 */
@Singleton
public class EcuCommandRepositoryProvider implements Parcelable
{
    /**
     * Http rest api to communicate with KeyCore server
     */
    private final RestApi restApi;

    /**
     * Private ecu Command cache
     */
    private final com.solraria.kaas.core.repository.cache.EcuCommandCache cache;

    /**
     * Ecu command data mapper to transform ecu command to database ecu send message
     */
    private final EcuCommandPrivateDataMapper ecuCommandMapper;

    @Inject
    public EcuCommandRepositoryProvider(RestApi restApi, com.solraria.kaas.core.repository.cache.EcuCommandCache cache, EcuCommandPrivateDataMapper ecuCommandMapper)
    {
        this.restApi = restApi;
        this.cache = cache;
        this.ecuCommandMapper = ecuCommandMapper;
    }

    /**
     * EcuCommand Factory
     *
     * @return a new EcuCommandRepository
     */
    public final EcuCommandRepository getEcuCommandRepository()
    {
        // Every call returns a new EcuCommandRepositoryImpl, but all share one cache, so they work on the
        // same command queue.
        return new EcuCommandRepositoryImpl(restApi, cache, ecuCommandMapper);
    }

    /**
     * Must read in the order writeToParcel writes: restApi, cache, mapper. A mismatch assigns the
     * wrong object to a field.
     */
    protected    EcuCommandRepositoryProvider(Parcel in) {
        restApi = in.readParcelable(RestApi.class.getClassLoader());
        cache = in.readParcelable(com.solraria.kaas.core.repository.cache.EcuCommandCache.class.getClassLoader());
        ecuCommandMapper = in.readParcelable(EcuCommandPrivateDataMapper.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.restApi, flags);
        dest.writeParcelable(this.cache, flags);
        dest.writeParcelable(this.ecuCommandMapper, flags);
    }

    /**
     * 0: nothing in the parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; createFromParcel goes through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<EcuCommandRepositoryProvider> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {return new EcuCommandRepositoryProvider(source);}

        @Override
        public final Object[] newArray(int size) {return new EcuCommandRepositoryProvider[size];}
    };
}
