/*
 * Immutable carrier of the fields for a virtual key update: identity, version, validity window and
 * access device settings, all fixed at construction. It has getters only, and its toString shows
 * just the id, the integrator id and the version.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * Asks the backend to update a virtual key, named by its id or, without one, by its integrator id.
 */
public class UpdateVirtualKeyRequest {

    private final String id;
    private final String integratorId;
    private final long version;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    /**
     * A primitive int, so there is no unset state; a zero passed in is stored as zero.
     */
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    private final boolean flagAccessDevicePublicKeyOnline;

    /**
     * Stores every argument as given, without checks; id, integratorId, both dates and the actions
     * string may be null, while version, the action count and the flag are primitives and always
     * hold a value.
     */
    public UpdateVirtualKeyRequest(String id, String integratorId, long version,
                                   DateTime validityStartDate, DateTime validityEndDate,
                                   int accessDeviceNumberOfActionsAllowed,
                                   String accessDeviceActionsAllowed,
                                   boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.integratorId = integratorId;
        this.version = version;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public long getVersion() {
        return version;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public int getAccessDeviceNumberOfActionsAllowed() {
        return accessDeviceNumberOfActionsAllowed;
    }

    public String getAccessDeviceActionsAllowed() {
        return accessDeviceActionsAllowed;
    }

    public boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }

    @Override
    public String toString() {
        // Leaves out the validity dates and the access device fields, so a printed request shows
        // only which key it names and which version it carries.
        return "UpdateVirtualKeyRequest{id='" + id + "', integratorId='" + integratorId
                + "', version=" + version + '}';
    }
}
