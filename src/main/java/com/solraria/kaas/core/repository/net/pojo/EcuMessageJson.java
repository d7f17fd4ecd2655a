/*
 * Gson-parsed message for a shared device; Gson fills the private fields reflectively, so only
 * getters exist.
 */
package com.solraria.kaas.core.repository.net.pojo;

import com.google.gson.annotations.SerializedName;

public class EcuMessageJson {

    /**
     * Primitive longs here and at serial_number read as 0 when the key is absent.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("shared_device_id")
    private String sharedDeviceId;

    @SerializedName("serial_number")
    private long serialNumber;

    @SerializedName("encoded_message")
    private String encodedMessage;


    public final long getId() {
        return id;
    }

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final long getSerialNumber() {
        return serialNumber;
    }

    public final String getEncodedMessage() {
        return encodedMessage;
    }
}
