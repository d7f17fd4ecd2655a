/*
 * Turns an RTC sync network response into an RtcSyncPrivate model in two steps: JSON to entity,
 * then entity to model. Both injected mappers are written to a parcel and read back in the same
 * order.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapper;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * @hide
 */
@Singleton
public class RtcSyncMapper implements Parcelable {
    private final EcuMessageMapper ecuMessageMapper;
    private final EcuMessageEntityMapper ecuMessageEntityMapper;

    @Inject
    public RtcSyncMapper(EcuMessageMapper ecuMessageMapper,
                         EcuMessageEntityMapper ecuMessageEntityMapper) {
        this.ecuMessageMapper = ecuMessageMapper;
        this.ecuMessageEntityMapper = ecuMessageEntityMapper;
    }

    /**
     * Returns null only for a null response. If the response carries a null ECU message JSON, an
     * RtcSyncPrivate is still built, wrapping whatever toEcuMessage returns for a null entity. The
     * mapping goes through the static methods, not through the injected fields.
     */
    public RtcSyncPrivate toRtcSync(final GetRtcSyncJsonResponse response) {
        RtcSyncPrivate rtc = null;
        if (response != null) {
            EcuMessagePrivate ecuMessageModel = EcuMessageEntityMapper
                    .toEcuMessage(EcuMessageMapper.mapEcuMessage(response.getEcuMessageJson()));
            rtc = new RtcSyncPrivate(ecuMessageModel);
        }
        return rtc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reading constructor: EcuMessageMapper first, then
     * EcuMessageEntityMapper. Swapping either side would hand each field the wrong object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ecuMessageMapper, flags);
        dest.writeParcelable(ecuMessageEntityMapper, flags);
    }

    /**
     * Each read uses the class loader of the type being read, so Android can find that class's
     * CREATOR.
     */
    protected RtcSyncMapper(Parcel in) {
        ecuMessageMapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
        ecuMessageEntityMapper = in.readParcelable(EcuMessageEntityMapper.class.getClassLoader());
    }

    public static final Creator<RtcSyncMapper> CREATOR = new Creator<RtcSyncMapper>() {
        @Override
        public RtcSyncMapper createFromParcel(Parcel in) {
            return new RtcSyncMapper(in);
        }

        @Override
        public RtcSyncMapper[] newArray(int size) {
            return new RtcSyncMapper[size];
        }
    };
}
