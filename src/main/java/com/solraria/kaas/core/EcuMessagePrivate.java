package com.solraria.kaas.core;

/**
 * An encoded ECU message from the backend, to be sent as is to the shared device.
 */
public class EcuMessagePrivate {

    private long id;
    private String sharedDeviceId;
    private long serialNumber;
    private String encodedMessage;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getSharedDeviceId() { return sharedDeviceId; }
    public void setSharedDeviceId(String sharedDeviceId) { this.sharedDeviceId = sharedDeviceId; }
    public long getSerialNumber() { return serialNumber; }
    public void setSerialNumber(long serialNumber) { this.serialNumber = serialNumber; }
    /** Base64 message. */
    public String getEncodedMessage() { return encodedMessage; }
    public void setEncodedMessage(String encodedMessage) { this.encodedMessage = encodedMessage; }
}
