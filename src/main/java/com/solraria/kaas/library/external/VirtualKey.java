/*
 * Mutable bean for one virtual key, filled through setters after the no-arg constructor. Its id is
 * what SelectVirtualKeyRequest uses to name the key. Object fields start null and primitive ones
 * start at zero or false, so a key whose serial number was never set cannot be told apart from one
 * with serial number zero.
 */
package com.solraria.kaas.library.external;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * A virtual key as the app sees it.
 */
public class VirtualKey {

    private String id;
    private String actionsAllowedMask;
    private int numberOfActionsAllowed;
    private String bluetoothName;
    /**
     * Read through isEnableUserAuthenticated, the boolean getter form; it is false until set.
     */
    private boolean enableUserAuthenticated;
    private long serialNumber;
    private String vehicleId;
    /**
     * Module type from the core repository entity package; null until set.
     */
    private ModuleType sharedDeviceModuleType;
    /**
     * The validity bounds are Joda DateTime values and may stay null, since nothing in this class
     * requires them.
     */
    private DateTime validityStartDate;
    private DateTime validityEndDate;
    /**
     * A long version that is zero until set; UpdateVirtualKeyRequest carries a version of the same
     * type.
     */
    private long virtualKeyVersion;

    public VirtualKey() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActionsAllowedMask() {
        return actionsAllowedMask;
    }

    public void setActionsAllowedMask(String actionsAllowedMask) {
        this.actionsAllowedMask = actionsAllowedMask;
    }

    public int getNumberOfActionsAllowed() {
        return numberOfActionsAllowed;
    }

    public void setNumberOfActionsAllowed(int numberOfActionsAllowed) {
        this.numberOfActionsAllowed = numberOfActionsAllowed;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public boolean isEnableUserAuthenticated() {
        return enableUserAuthenticated;
    }

    public void setEnableUserAuthenticated(boolean enableUserAuthenticated) {
        this.enableUserAuthenticated = enableUserAuthenticated;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public ModuleType getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public void setSharedDeviceModuleType(ModuleType sharedDeviceModuleType) {
        this.sharedDeviceModuleType = sharedDeviceModuleType;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public void setValidityStartDate(DateTime validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public void setValidityEndDate(DateTime validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public long getVirtualKeyVersion() {
        return virtualKeyVersion;
    }

    public void setVirtualKeyVersion(long virtualKeyVersion) {
        this.virtualKeyVersion = virtualKeyVersion;
    }

    @Override
    public String toString() {
        // Prints only the id, the Bluetooth name and the vehicle id; dates, version, mask and
        // flags are left out, and unset fields print as null.
        return "VirtualKey{id='" + id + "', bluetoothName='" + bluetoothName + "', vehicleId='"
                + vehicleId + "'}";
    }
}
