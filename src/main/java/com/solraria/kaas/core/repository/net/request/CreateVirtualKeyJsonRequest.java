/*
 * Immutable request body that Gson turns into JSON. It can only be built through the nested
 * Builder, whose constructor takes all seven values at once. build() copies them into the private
 * constructor, so a request cannot change after it is built. The @SerializedName keys, not the
 * Java field names, fix the wire format.
 */
package com.solraria.kaas.core.repository.net.request;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Body of a virtual key creation. Dates go out as epoch seconds.
 */
public class CreateVirtualKeyJsonRequest {

    @SerializedName("id")
    private final String id;
    @SerializedName("shared_device_id")
    private final String sharedDeviceId;
    @SerializedName("validity_start_date")
    private final DateTime validityStartDate;
    @SerializedName("validity_end_date")
    private final DateTime validityEndDate;
    /**
     * Primitive int and boolean are always written by Gson, so 0 and false are sent rather than
     * left out.
     */
    @SerializedName("client_device_number_of_actions_allowed")
    private final int clientDeviceNumberOfActionsAllowed;
    @SerializedName("client_device_actions_allowed")
    private final String clientDeviceActionsAllowed;
    @SerializedName("client_device_public_key_online_flag")
    private final boolean clientDevicePublicKeyOnline;

    /**
     * Private, so Builder.build() is the only way to create a request; each field is copied
     * without checks.
     */
    private CreateVirtualKeyJsonRequest(Builder builder) {
        this.id = builder.id;
        this.sharedDeviceId = builder.sharedDeviceId;
        this.validityStartDate = builder.validityStartDate;
        this.validityEndDate = builder.validityEndDate;
        this.clientDeviceNumberOfActionsAllowed = builder.clientDeviceNumberOfActionsAllowed;
        this.clientDeviceActionsAllowed = builder.clientDeviceActionsAllowed;
        this.clientDevicePublicKeyOnline = builder.clientDevicePublicKeyOnline;
    }

    /**
     * Static nested, so it needs no outer instance. Its fields are final, so one builder can call
     * build() many times, each call giving a separate request with the same values.
     */
    public static class Builder {
        private final String id;
        private final String sharedDeviceId;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int clientDeviceNumberOfActionsAllowed;
        private final String clientDeviceActionsAllowed;
        private final boolean clientDevicePublicKeyOnline;

        /**
         * No argument is checked: nulls and a start date later than the end date pass through as
         * given.
         */
        public Builder(String id, String sharedDeviceId, DateTime validityStartDate, DateTime validityEndDate,
                       int clientDeviceNumberOfActionsAllowed, String clientDeviceActionsAllowed,
                       boolean clientDevicePublicKeyOnline) {
            this.id = id;
            this.sharedDeviceId = sharedDeviceId;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
            this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
            this.clientDevicePublicKeyOnline = clientDevicePublicKeyOnline;
        }

        public CreateVirtualKeyJsonRequest build() {
            return new CreateVirtualKeyJsonRequest(this);
        }
    }
}
