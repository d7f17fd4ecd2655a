package com.solraria.kaas.core;

/**
 * An encoded command that a shared device answered, to be sent up to the backend.
 */
public class EcuCommandPrivate {

    private String sharedDeviceId;
    private String encodedCommand;

    public String getSharedDeviceId() { return sharedDeviceId; }
    public void setSharedDeviceId(String sharedDeviceId) { this.sharedDeviceId = sharedDeviceId; }
    public String getEncodedCommand() { return encodedCommand; }
    public void setEncodedCommand(String encodedCommand) { this.encodedCommand = encodedCommand; }
}
