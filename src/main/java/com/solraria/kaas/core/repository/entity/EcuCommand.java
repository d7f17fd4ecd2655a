/*
 * Holds one command as a plain mutable pair of strings, a shared device id and its encoded
 * command, with no checks and nulls allowed.
 */
package com.solraria.kaas.core.repository.entity;

public class EcuCommand {

  private String sharedDeviceId;

  private String encodedCommand;

  public String getSharedDeviceId() {
    return sharedDeviceId;
  }

  public void setSharedDeviceId(String sharedDeviceId) {
    this.sharedDeviceId = sharedDeviceId;
  }

  public String getEncodedCommand() {
    return encodedCommand;
  }

  public void setEncodedCommand(String encodedCommand) {
    this.encodedCommand = encodedCommand;
  }
}
