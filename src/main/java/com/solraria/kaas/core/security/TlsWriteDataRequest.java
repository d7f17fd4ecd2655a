/*
 * Wraps the bytes of one outgoing frame as a Parcelable request passed to
 * TlsCommunication.writeData. Callers create it through build, and CREATOR rebuilds it from a
 * parcel. Two requests compare equal when their payload bytes match.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class TlsWriteDataRequest implements Parcelable {

    private final byte[] payload;

    public static final Creator<TlsWriteDataRequest> CREATOR = new Creator<TlsWriteDataRequest>() {
        @Override
        public TlsWriteDataRequest createFromParcel(Parcel in) {
            return new TlsWriteDataRequest(in);
        }

        @Override
        public TlsWriteDataRequest[] newArray(int size) {
            return new TlsWriteDataRequest[size];
        }
    };


    private TlsWriteDataRequest(byte... payload) {
        this.payload = payload;
    }

    protected TlsWriteDataRequest(Parcel in) {
        // Reads the array that writeToParcel stored with writeByteArray, so a null payload comes
        // back as null.
        payload = in.createByteArray();
    }

    /**
     * Outside parceling, this is the only way to create a request. The array is kept, not copied.
     */
    public static TlsWriteDataRequest build(byte... payload) {
        return new TlsWriteDataRequest(payload);
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(payload);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TlsWriteDataRequest that = (TlsWriteDataRequest) o;
        // Compares contents, not identity: build(1, 2) equals another build(1, 2) made from a
        // different array, and two null payloads are equal.
        return Arrays.equals(payload, that.payload);
    }

    @Override
    public int hashCode() {
        // Content-based hash that stays consistent with equals; a null payload hashes to 0.
        return Arrays.hashCode(payload);
    }
}
