/*
 * Stores one virtual key as a flat, mutable record of strings, numbers, a flag and four dates, and
 * no setter validates its input. EntityToVirtualKeyMapper turns it into a VirtualKeyPrivate, and
 * VirtualKeyToEntityMapper builds it back from one; both copy all nineteen fields, and each date
 * only when it is non-null. Setters keep the exact object passed in, so a Date given to a setter
 * or taken from a getter is shared with the caller rather than copied.
 */
package com.solraria.kaas.core.repository.entity;

import java.util.Date;

public final class VirtualKeyEntity {

  private String id;

  private String sharedDeviceId;

  private String bluetoothName;

  /**
   * Both version counters are plain longs that start at 0, and both mappers copy them unchanged;
   * nothing in this class compares or increments them.
   */
  private long ecuMessageVersion;

  private long virtualKeyVersion;

  /**
   * Any of the four dates may be null, and both mappers skip a null date instead of converting it
   * between java.util.Date and Joda DateTime.
   */
  private Date validityStartDate;

  private Date validityEndDate;

  private Date intervalStartDate;

  private Date intervalEndDate;

  private boolean flagClientDevicePublicKeyOnline;

  /**
   * Kept as text: VirtualKeyToEntityMapper fills it from the string form of the POJO's module
   * type, and EntityToVirtualKeyMapper passes the string back unchanged.
   */
  private String sharedDeviceModuleType;

  private String clientDeviceActionsAllowed;

  private String signatureMiddleware;

  private long serialNumber;

  private String sharedDevicePublicKey;

  /**
   * A primitive int, so it reads 0 when never set; both mappers copy it as is.
   */
  private int clientDeviceNumberOfActionsAllowed;

  /**
   * Boxed so it can hold null on a new entity, but VirtualKeyToEntityMapper always sets it and
   * writes -1 when the POJO has no slot. EntityToVirtualKeyMapper then hands that -1 back rather
   * than null.
   */
  private Integer slotId;

  private String serviceUUID;

  private String deviceFilterKey;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getSharedDeviceId() {
    return sharedDeviceId;
  }

  public void setSharedDeviceId(String sharedDeviceId) {
    this.sharedDeviceId = sharedDeviceId;
  }

  public String getBluetoothName() {
    return bluetoothName;
  }

  public void setBluetoothName(String bluetoothName) {
    this.bluetoothName = bluetoothName;
  }

  public long getEcuMessageVersion() {
    return ecuMessageVersion;
  }

  public void setEcuMessageVersion(long ecuMessageVersion) {
    this.ecuMessageVersion = ecuMessageVersion;
  }

  public long getVirtualKeyVersion() {
    return virtualKeyVersion;
  }

  public void setVirtualKeyVersion(long virtualKeyVersion) {
    this.virtualKeyVersion = virtualKeyVersion;
  }

  public long getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(long serialNumber) {
    this.serialNumber = serialNumber;
  }

  public Date getValidityStartDate() {
    return validityStartDate;
  }

  public void setValidityStartDate(Date validityStartDate) {
    this.validityStartDate = validityStartDate;
  }

  public Date getValidityEndDate() {
    return validityEndDate;
  }

  public void setValidityEndDate(Date validityEndDate) {
    this.validityEndDate = validityEndDate;
  }

  public Date getIntervalStartDate() {
    return intervalStartDate;
  }

  public void setIntervalStartDate(Date intervalStartDate) {
    this.intervalStartDate = intervalStartDate;
  }

  public Date getIntervalEndDate() {
    return intervalEndDate;
  }

  public void setIntervalEndDate(Date intervalEndDate) {
    this.intervalEndDate = intervalEndDate;
  }

  public boolean isFlagClientDevicePublicKeyOnline() {
    return flagClientDevicePublicKeyOnline;
  }

  public void setFlagClientDevicePublicKeyOnline(boolean flagClientDevicePublicKeyOnline) {
    this.flagClientDevicePublicKeyOnline = flagClientDevicePublicKeyOnline;
  }

  public String getClientDeviceActionsAllowed() {
    return clientDeviceActionsAllowed;
  }

  public void setClientDeviceActionsAllowed(String clientDeviceActionsAllowed) {
    this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
  }

  public int getClientDeviceNumberOfActionsAllowed() {
    return clientDeviceNumberOfActionsAllowed;
  }

  public void setClientDeviceNumberOfActionsAllowed(int clientDeviceNumberOfActionsAllowed) {
    this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
  }

  public String getSharedDevicePublicKey() {
    return sharedDevicePublicKey;
  }

  public void setSharedDevicePublicKey(String sharedDevicePublicKey) {
    this.sharedDevicePublicKey = sharedDevicePublicKey;
  }

  public String getSharedDeviceModuleType() {
    return sharedDeviceModuleType;
  }

  public void setSharedDeviceModuleType(String sharedDeviceModuleType) {
    this.sharedDeviceModuleType = sharedDeviceModuleType;
  }

  public String getSignatureMiddleware() {
    return signatureMiddleware;
  }

  public void setSignatureMiddleware(String signatureMiddleware) {
    this.signatureMiddleware = signatureMiddleware;
  }

  public Integer getSlotId() {
    return slotId;
  }

  public void setSlotId(Integer slotId) {
    this.slotId = slotId;
  }

  public String getServiceUUID() {
    return serviceUUID;
  }

  public void setServiceUUID(String serviceUUID) {
    this.serviceUUID = serviceUUID;
  }

  public String getDeviceFilterKey() {
    return deviceFilterKey;
  }

  public void setDeviceFilterKey(String deviceFilterKey) {
    this.deviceFilterKey = deviceFilterKey;
  }
}
