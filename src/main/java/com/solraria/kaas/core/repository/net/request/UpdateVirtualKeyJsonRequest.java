/*
 * Immutable update body that can only be made through a Builder whose single constructor takes all
 * seven values, with no defaults. Gson writes six fields under their snake_case names. The
 * integrator id is transient, so it stays out of the body, and callers read it through the getter
 * to name the key. No value is checked, so an end date before the start date is kept as given.
 */
package com.solraria.kaas.core.repository.net.request;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Body of a virtual key update; the key is named in the path by its id (or integrator id).
 */
public class UpdateVirtualKeyJsonRequest {

    /**
     * Gson skips transient fields by default, so this id never reaches the JSON body;
     * getIntegratorId is its only way out.
     */
    private final transient String integratorId;
    /**
     * The primitive fields (version, action count, online flag) are always written, so a caller
     * cannot leave them out; with Gson's default settings, a null date or a null actions string is
     * omitted instead.
     */
    @SerializedName("version")
    private final long version;
    @SerializedName("validity_start_date")
    private final DateTime validityStartDate;
    @SerializedName("validity_end_date")
    private final DateTime validityEndDate;
    @SerializedName("client_device_number_of_actions_allowed")
    private final int clientDeviceNumberOfActionsAllowed;
    @SerializedName("client_device_actions_allowed")
    private final String clientDeviceActionsAllowed;
    @SerializedName("client_device_public_key_online_flag")
    private final boolean clientDevicePublicKeyOnline;

    private UpdateVirtualKeyJsonRequest(Builder builder) {
        this.integratorId = builder.integratorId;
        this.version = builder.version;
        this.validityStartDate = builder.validityStartDate;
        this.validityEndDate = builder.validityEndDate;
        this.clientDeviceNumberOfActionsAllowed = builder.clientDeviceNumberOfActionsAllowed;
        this.clientDeviceActionsAllowed = builder.clientDeviceActionsAllowed;
        this.clientDevicePublicKeyOnline = builder.clientDevicePublicKeyOnline;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public static class Builder {
        private final String integratorId;
        private final long version;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int clientDeviceNumberOfActionsAllowed;
        private final String clientDeviceActionsAllowed;
        private final boolean clientDevicePublicKeyOnline;

        /**
         * The two dates are adjacent arguments of the same type, so swapping start and end still
         * compiles.
         */
        public Builder(String integratorId, long version, DateTime validityStartDate, DateTime validityEndDate,
                       int clientDeviceNumberOfActionsAllowed, String clientDeviceActionsAllowed,
                       boolean clientDevicePublicKeyOnline) {
            this.integratorId = integratorId;
            this.version = version;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
            this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
            this.clientDevicePublicKeyOnline = clientDevicePublicKeyOnline;
        }

        public UpdateVirtualKeyJsonRequest build() {
            return new UpdateVirtualKeyJsonRequest(this);
        }
    }
}
