/*
 * Immutable request with one field, which Gson writes under the name device_id. The value is set
 * only through the Builder's constructor argument.
 */
package com.solraria.kaas.core.repository.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a client device update: the push token of this device.
 */
public class UpdateClientDeviceJsonRequest {

    /**
     * There is no getter, so the value leaves the object only through Gson's field serialization.
     */
    @SerializedName("device_id")
    private final String deviceId;

    private UpdateClientDeviceJsonRequest(Builder builder) {
        this.deviceId = builder.deviceId;
    }

    public static class Builder {
        private final String deviceId;

        public Builder(String deviceId) {
            this.deviceId = deviceId;
        }

        public UpdateClientDeviceJsonRequest build() {
            return new UpdateClientDeviceJsonRequest(this);
        }
    }
}
