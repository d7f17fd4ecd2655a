/*
 * Gson payload for sending one encoded command to a shared device; setters only, read back solely
 * through serialization.
 */
package com.solraria.kaas.core.repository.net.pojo;

import com.google.gson.annotations.SerializedName;

public class EcuCommandJson {

    @SerializedName("shared_device_id")
    private String sharedDeviceId;

    /**
     * Serialized under encoded_message, not a command-named key.
     */
    @SerializedName("encoded_message")
    private String encodedCommand;


    public final void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public final void setEncodedCommand(String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }
}
