/*
 * Collects pins through a Builder, freezes the host map on build and carries it across processes
 * as a Parcel. Hosts keep their insertion order through the LinkedHashMap in both the builder and
 * the parcel reader.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Certificate pins per host name, handed to the HTTP client. With no pins nothing is pinned.
 */
public final class CertificatePinner implements Parcelable {

    private final Map<String, List<String>> pins;

    private CertificatePinner(Map<String, List<String>> pins) {
        this.pins = Collections.unmodifiableMap(pins);
    }

    /**
     * @return the pins ("sha256/..." hashes) by host name
     */
    public Map<String, List<String>> getPins() {
        return pins;
    }

    public static final class Builder {

        private final Map<String, List<String>> pins = new LinkedHashMap<>();

        /**
         * Pins for a host already added are appended to its list, duplicates included, so two add
         * calls for one host merge.
         */
        public Builder add(String host, String... hostPins) {
            List<String> list = pins.get(host);
            if (list == null) {
                list = new ArrayList<>();
                pins.put(host, list);
            }
            list.addAll(Arrays.asList(hostPins));
            return this;
        }

        public CertificatePinner build() {
            // build hands the constructor a new map, so hosts first added to the builder
            // afterwards do not appear in this pinner.
            return new CertificatePinner(new LinkedHashMap<>(pins));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the size, then the host and its list for each entry; createFromParcel
        // reads in the same order and must change with it.
        dest.writeInt(pins.size());
        for (Map.Entry<String, List<String>> entry : pins.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeStringList(entry.getValue());
        }
    }

    public static final Creator<CertificatePinner> CREATOR = new Creator<CertificatePinner>() {
        @Override
        public CertificatePinner createFromParcel(Parcel in) {
            Map<String, List<String>> pins = new LinkedHashMap<>();
            // Counts down from the written size; a size of 0 yields an empty map, which pins
            // nothing.
            for (int size = in.readInt(); size > 0; size--) {
                String host = in.readString();
                List<String> hostPins = new ArrayList<>();
                in.readStringList(hostPins);
                pins.put(host, hostPins);
            }
            return new CertificatePinner(pins);
        }

        @Override
        public CertificatePinner[] newArray(int size) {
            return new CertificatePinner[size];
        }
    };
}
