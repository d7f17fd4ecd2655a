/*
 * Converts ECU message objects received from the network into entity objects through static
 * methods. The mapper holds no state, so parceling writes nothing and CREATOR simply builds a new
 * empty instance.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * @hide
 */
@Singleton
public class EcuMessageMapper implements Parcelable {
    @Inject
    public EcuMessageMapper() {

    }

    /**
     * Called by CREATOR to rebuild an instance from a parcel; the mapper has no fields to restore.
     */
    protected EcuMessageMapper(byte b) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because there is no state, and createFromParcel reads nothing back to
     * match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * A null collection gives an empty list, never null. Null elements are dropped because
     * mapEcuMessage returns null for them, so the input [a, null, b] gives two entities in their
     * original order.
     */
    public static List<EcuMessageEntity> mapEcuMessages(final Collection<EcuMessageJson> ecuMessages) {
        final List<EcuMessageEntity> results = new ArrayList<>();

        if (ecuMessages == null) {
            return (results);
        }

        for (final EcuMessageJson ecuMessage : ecuMessages) {
            final EcuMessageEntity mappedEcuMessage = mapEcuMessage(ecuMessage);
            if (mappedEcuMessage != null) {
                results.add(mappedEcuMessage);
            }
        }

        return (results);
    }

    /**
     * Returns null only for null input; otherwise it copies the id, shared device id, serial
     * number and encoded message into a new entity.
     */
    public static EcuMessageEntity mapEcuMessage(final EcuMessageJson input) {
        EcuMessageEntity results = null;

        if (input != null) {
            results = new EcuMessageEntity();
            results.setId(input.getId());
            results.setSharedDeviceId(input.getSharedDeviceId());
            results.setSerialNumber(input.getSerialNumber());
            results.setEncodedMessage(input.getEncodedMessage());
        }

        return (results);
    }

    /**
     * Rebuilds through the byte constructor without reading from the parcel, matching the empty
     * writeToParcel.
     */
    public static final Creator<EcuMessageMapper> CREATOR = new Creator<EcuMessageMapper>() {
        @Override
        public EcuMessageMapper createFromParcel(Parcel in) {
            return new EcuMessageMapper((byte) 0);
        }

        @Override
        public EcuMessageMapper[] newArray(int size) {
            return new EcuMessageMapper[size];
        }
    };
}
