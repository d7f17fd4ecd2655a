/*
 * Plain mutable holder with a getter and setter per field and no checks, so fields may be set in
 * any order. Object fields stay null until set, and primitives stay 0 or false. The only
 * conversion is the module type, which is given as a String and kept as a ModuleType.
 */
package com.solraria.kaas.core;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * A virtual key as the core keeps it: the shared device (vehicle) it opens, its validity and the
 * data the security core needs to open a session with that device.
 */
public class VirtualKey {

    /**
     * The key's own id, separate from sharedDeviceId.
     */
    private String id;
    private String sharedDeviceId;
    private String bluetoothName;
    /**
     * The three version and serial numbers are primitive longs, so an unset value reads as 0 and
     * cannot be told apart from a real 0.
     */
    private long ecuMessageVersion;
    private long virtualKeyVersion;
    private long serialNumber;
    /**
     * The four dates are Joda DateTime objects that stay null when none is set; nothing here
     * checks that a start comes before its end.
     */
    private DateTime validityStartDate;
    private DateTime validityEndDate;
    private DateTime intervalStartDate;
    private DateTime intervalEndDate;
    private boolean flagClientDevicePublicKeyOnline;
    /**
     * Kept as a raw String; nothing here parses it or compares it with
     * clientDeviceNumberOfActionsAllowed.
     */
    private String clientDeviceActionsAllowed;
    private int clientDeviceNumberOfActionsAllowed;
    private String sharedDevicePublicKey;
    /**
     * Starts as UNDEFINED rather than null, so reading it before any setter call gives UNDEFINED.
     */
    private ModuleType sharedDeviceModuleType = ModuleType.UNDEFINED;
    private String signatureMiddleware;
    /**
     * Integer rather than int, so an absent slot reads as null.
     */
    private Integer slotId;
    private String deviceFilterKey;
    /**
     * Kept as a String; no UUID parsing is done here, so a malformed value only shows up where it
     * is parsed.
     */
    private String serviceUUID;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSharedDeviceId() { return sharedDeviceId; }
    public void setSharedDeviceId(String sharedDeviceId) { this.sharedDeviceId = sharedDeviceId; }
    public String getBluetoothName() { return bluetoothName; }
    public void setBluetoothName(String bluetoothName) { this.bluetoothName = bluetoothName; }
    public long getEcuMessageVersion() { return ecuMessageVersion; }
    public void setEcuMessageVersion(long ecuMessageVersion) { this.ecuMessageVersion = ecuMessageVersion; }
    public long getVirtualKeyVersion() { return virtualKeyVersion; }
    public void setVirtualKeyVersion(long virtualKeyVersion) { this.virtualKeyVersion = virtualKeyVersion; }
    public long getSerialNumber() { return serialNumber; }
    public void setSerialNumber(long serialNumber) { this.serialNumber = serialNumber; }
    public DateTime getValidityStartDate() { return validityStartDate; }
    public void setValidityStartDate(DateTime validityStartDate) { this.validityStartDate = validityStartDate; }
    public DateTime getValidityEndDate() { return validityEndDate; }
    public void setValidityEndDate(DateTime validityEndDate) { this.validityEndDate = validityEndDate; }
    public DateTime getIntervalStartDate() { return intervalStartDate; }
    public void setIntervalStartDate(DateTime intervalStartDate) { this.intervalStartDate = intervalStartDate; }
    public DateTime getIntervalEndDate() { return intervalEndDate; }
    public void setIntervalEndDate(DateTime intervalEndDate) { this.intervalEndDate = intervalEndDate; }
    public boolean isFlagClientDevicePublicKeyOnline() { return flagClientDevicePublicKeyOnline; }
    public void setFlagClientDevicePublicKeyOnline(boolean flag) { this.flagClientDevicePublicKeyOnline = flag; }
    public String getClientDeviceActionsAllowed() { return clientDeviceActionsAllowed; }
    public void setClientDeviceActionsAllowed(String actionsAllowed) { this.clientDeviceActionsAllowed = actionsAllowed; }
    public int getClientDeviceNumberOfActionsAllowed() { return clientDeviceNumberOfActionsAllowed; }
    public void setClientDeviceNumberOfActionsAllowed(int number) { this.clientDeviceNumberOfActionsAllowed = number; }
    /** Base64 public key of the shared device. */
    public String getSharedDevicePublicKey() { return sharedDevicePublicKey; }
    public void setSharedDevicePublicKey(String sharedDevicePublicKey) { this.sharedDevicePublicKey = sharedDevicePublicKey; }
    /**
     * Getter and setter take different types. The setter parses a String through
     * ModuleType.fromString, so a value from the getter must be turned back into a String before
     * it can be set again.
     */
    public ModuleType getSharedDeviceModuleType() { return sharedDeviceModuleType; }
    /** Unknown or null names give {@link ModuleType#UNDEFINED}. */
    public void setSharedDeviceModuleType(String moduleType) { this.sharedDeviceModuleType = ModuleType.fromString(moduleType); }
    public String getSignatureMiddleware() { return signatureMiddleware; }
    public void setSignatureMiddleware(String signatureMiddleware) { this.signatureMiddleware = signatureMiddleware; }
    public Integer getSlotId() { return slotId; }
    public void setSlotId(Integer slotId) { this.slotId = slotId; }
    public String getDeviceFilterKey() { return deviceFilterKey; }
    public void setDeviceFilterKey(String deviceFilterKey) { this.deviceFilterKey = deviceFilterKey; }
    public String getServiceUUID() { return serviceUUID; }
    public void setServiceUUID(String serviceUUID) { this.serviceUUID = serviceUUID; }
}
