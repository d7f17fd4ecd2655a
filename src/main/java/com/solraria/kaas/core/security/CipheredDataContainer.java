/*
 * Carries one byte array across Android Parcel boundaries, writing it with writeByteArray and
 * rebuilding it through CREATOR, which calls the Parcel constructor.
 */
package com.solraria.kaas.core.security;

import android.os.Parcel;
import android.os.Parcelable;

public class CipheredDataContainer implements Parcelable {
    private final byte[] data;

    public static final Creator<CipheredDataContainer> CREATOR = new Creator<CipheredDataContainer>() {
        @Override
        public CipheredDataContainer createFromParcel(Parcel in) {
            return new CipheredDataContainer(in);
        }

        @Override
        public CipheredDataContainer[] newArray(int size) {
            return new CipheredDataContainer[size];
        }
    };


    public CipheredDataContainer(byte[] data) {
        this.data = data;
    }

    /**
     * Must read exactly what writeToParcel wrote; a null array written there comes back as null
     * here.
     */
    protected CipheredDataContainer(Parcel in) {
        this.data = in.createByteArray();
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen by this container.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
