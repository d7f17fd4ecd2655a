/*
 * Parcelable holder for one TLS payload, written to a Parcel as a byte array and rebuilt from it
 * through CREATOR and the Parcel constructor.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

public class TlsDataContainer implements Parcelable {

    private final byte[] payload;

    public static final Creator<TlsDataContainer> CREATOR = new Creator<TlsDataContainer>() {
        @Override
        public TlsDataContainer createFromParcel(Parcel in) {
            return new TlsDataContainer(in);
        }

        @Override
        public TlsDataContainer[] newArray(int size) {
            return new TlsDataContainer[size];
        }
    };

    /**
     * Varargs lets callers pass bytes directly; calling it with no arguments stores an empty
     * array, not null.
     */
    public TlsDataContainer(byte... payload) {
        this.payload = payload;
    }

    /**
     * Reads back the array written by writeToParcel, so the two must keep the same single field in
     * the same order.
     */
    protected TlsDataContainer(Parcel in) {
        payload = in.createByteArray();
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
