/*
 * Converts EcuCommandPrivate objects into EcuCommand entities by copying the shared device id and
 * the encoded command. The collection overload calls the single-object overload on each element
 * and drops null results. The Parcelable part writes and reads nothing, so an unparcelled instance
 * is just a new mapper with no state.
 */
package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandPrivateDataMapper implements Parcelable {

    @Inject
    public EcuCommandPrivateDataMapper() {
    }

    /**
     * Returns null for null input rather than an empty entity, so callers of this overload must
     * check the result.
     */
    public EcuCommand transform(EcuCommandPrivate ecuCommandPrivate) {
        EcuCommand ecuCommand = null;
        if (ecuCommandPrivate != null) {
            ecuCommand = new EcuCommand();
            ecuCommand.setSharedDeviceId(ecuCommandPrivate.getSharedDeviceId());
            ecuCommand.setEncodedCommand(ecuCommandPrivate.getEncodedCommand());
        }
        return ecuCommand;
    }

    /**
     * The collection must be non-null because iteration starts at once; null elements are skipped,
     * so three inputs with one null yield a list of two.
     */
    public List<EcuCommand> transform(Collection<EcuCommandPrivate> ecuCommandsPrivate) {
        List<EcuCommand> ecuCommandList = new ArrayList<>();
        for (EcuCommandPrivate ecuCommandPrivate : ecuCommandsPrivate) {
            EcuCommand ecuCommand = transform(ecuCommandPrivate);
            if (ecuCommand != null) {
                ecuCommandList.add(ecuCommand);
            }
        }
        return ecuCommandList;
    }

    // Parcelable implementation
    protected EcuCommandPrivateDataMapper(Parcel in) {
    }

    /**
     * Both Parcel directions are empty because the mapper has no fields, so recreating it needs no
     * data.
     */
    public static final Creator<EcuCommandPrivateDataMapper> CREATOR = new Creator<EcuCommandPrivateDataMapper>() {
        @Override
        public EcuCommandPrivateDataMapper createFromParcel(Parcel in) {
            return new EcuCommandPrivateDataMapper(in);
        }

        @Override
        public EcuCommandPrivateDataMapper[] newArray(int size) {
            return new EcuCommandPrivateDataMapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
