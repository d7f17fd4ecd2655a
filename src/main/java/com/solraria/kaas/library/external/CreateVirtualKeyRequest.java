/*
 * Immutable request whose seven values are all set by one constructor and returned unchanged by
 * the getters. Joda DateTime values are immutable, so the dates a caller gets back cannot change
 * the request. Nothing is validated, so null ids, a negative action count or an end date before
 * the start date are kept as given.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * Asks the backend for a new virtual key on a shared device (vehicle).
 */
public class CreateVirtualKeyRequest {

    private final String id;
    private final String sharedDeviceId;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    private final boolean flagAccessDevicePublicKeyOnline;

    /**
     * The start and end dates are adjacent arguments of the same type, so swapping them compiles
     * without error; the two String ids are also easy to confuse.
     */
    public CreateVirtualKeyRequest(String id, String sharedDeviceId, DateTime validityStartDate,
                                   DateTime validityEndDate, int accessDeviceNumberOfActionsAllowed,
                                   String accessDeviceActionsAllowed,
                                   boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.sharedDeviceId = sharedDeviceId;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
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

    /**
     * The dates, action limits and online flag are left out, so logging the request shows only the
     * two ids.
     */
    @Override
    public String toString() {
        // Example: id a with shared device b gives CreateVirtualKeyRequest{id='a',
        // sharedDeviceId='b'}, and a null id prints as id='null'.
        return "CreateVirtualKeyRequest{id='" + id + "', sharedDeviceId='" + sharedDeviceId + "'}";
    }
}
