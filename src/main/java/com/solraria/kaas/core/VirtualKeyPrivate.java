package com.solraria.kaas.core;

/**
 * A virtual key as the SDK keeps it. Only the members the security controller reads, and the setters its tests use, are here; the
 * repository issue writes the whole model.
 */
public class VirtualKeyPrivate {

    private long serialNumber;
    private boolean flagClientDevicePublicKeyOnline;
    private String sharedDevicePublicKey;
    private Integer slotId;

    public long getSerialNumber() {
        return serialNumber;
    }

    public boolean isFlagClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }

    public String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public Integer getSlotId() {
        return slotId;
    }

    public void setSharedDevicePublicKey(String sharedDevicePublicKey) {
        this.sharedDevicePublicKey = sharedDevicePublicKey;
    }

    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }
}
