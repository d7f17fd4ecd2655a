/*
 * Holds one ECU message record as mutable fields: a numeric id, the shared device id, a serial
 * number and the encoded message text. EcuMessageEntityMapper copies all four into an
 * EcuMessagePrivate. The long fields read 0 until set and the strings read null.
 */
package com.solraria.kaas.core.repository.entity;

public final class EcuMessageEntity {

  private long id;

  private String sharedDeviceId;

  private long serialNumber;

  private String encodedMessage;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getSharedDeviceId() {
    return sharedDeviceId;
  }

  public void setSharedDeviceId(String sharedDeviceId) {
    this.sharedDeviceId = sharedDeviceId;
  }

  public long getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(long serialNumber) {
    this.serialNumber = serialNumber;
  }

  public String getEncodedMessage() {
    return encodedMessage;
  }

  public void setEncodedMessage(String encodedMessage) {
    this.encodedMessage = encodedMessage;
  }
}
