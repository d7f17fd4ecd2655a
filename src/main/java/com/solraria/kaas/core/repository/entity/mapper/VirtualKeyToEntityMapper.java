/*
 * Turns VirtualKeyPrivate objects into VirtualKeyEntity records, the reverse of
 * EntityToVirtualKeyMapper. Only the list form is public: toEntities passes each element through
 * the private toEntity and keeps the non-null results in input order. toEntity copies every field,
 * turning Joda dates into java.util.Date, the module type into its string form and a missing slot
 * into -1. The mapper keeps no state, so its Parcelable methods carry no data.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualKeyToEntityMapper implements Parcelable {

  /**
   * Default constructor.
   */
  @Inject
  public VirtualKeyToEntityMapper(){
  }

  /**
   * Used by the parcel creator; the parcel contents are ignored.
   */
  protected VirtualKeyToEntityMapper(byte ignored) {
  }

  /**
   * Transforms the virtual keys private list into a list of VirtualKeys entities.
   *
   * @param vkpData The virtual keys private (data).
   * @return The list with the entities.
   */
  public List<VirtualKeyEntity> toEntities(Collection<VirtualKeyPrivate> vkpData) {
    // Null elements are dropped, so three inputs with one null give two entities. A null
    // collection throws NullPointerException from the loop.
    List<VirtualKeyEntity> entities = new ArrayList<>();
    for (VirtualKeyPrivate vkp : vkpData) {
      VirtualKeyEntity entity = toEntity(vkp);
      if (entity != null) {
        entities.add(entity);
      }
    }

    return entities;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  private VirtualKeyEntity toEntity(VirtualKeyPrivate pojo) {
    VirtualKeyEntity entity = null;

    if (pojo != null) {
      entity = new VirtualKeyEntity();
      entity.setId(pojo.getId());
      entity.setClientDeviceActionsAllowed(pojo.getClientDeviceActionsAllowed());
      entity.setClientDeviceNumberOfActionsAllowed(pojo.getClientDeviceNumberOfActionsAllowed());
      entity.setBluetoothName(pojo.getBluetoothName());
      entity.setEcuMessageVersion(pojo.getEcuMessageVersion());
      entity.setFlagClientDevicePublicKeyOnline(pojo.isFlagClientDevicePublicKeyOnline());
      entity.setSerialNumber(pojo.getSerialNumber());
      entity.setSharedDeviceId(pojo.getSharedDeviceId());
      // toString() is called without a null check, so the POJO's module type must be set before
      // mapping, or this line throws NullPointerException.
      entity.setSharedDeviceModuleType(pojo.getSharedDeviceModuleType().toString());
      entity.setSharedDevicePublicKey(pojo.getSharedDevicePublicKey());
      // A null date is skipped and the entity's date stays null; a non-null date is converted to a
      // java.util.Date.
      if (pojo.getValidityEndDate() != null) {
        entity.setValidityEndDate(pojo.getValidityEndDate().toDate());
      }
      if (pojo.getValidityStartDate() != null) {
        entity.setValidityStartDate(pojo.getValidityStartDate().toDate());
      }
      if (pojo.getIntervalEndDate() != null) {
        entity.setIntervalEndDate(pojo.getIntervalEndDate().toDate());
      }
      if (pojo.getIntervalStartDate() != null) {
        entity.setIntervalStartDate(pojo.getIntervalStartDate().toDate());
      }
      entity.setSignatureMiddleware(pojo.getSignatureMiddleware());
      entity.setVirtualKeyVersion(pojo.getVirtualKeyVersion());
      // Null slot ids become -1, so every entity built here has a slot id: a slot of 3 is stored
      // as 3, and a missing slot as -1.
      if(pojo.getSlotId() != null) {
        entity.setSlotId(pojo.getSlotId());
      }else {
        entity.setSlotId(-1);
      }
      entity.setServiceUUID(pojo.getServiceUUID());
      entity.setDeviceFilterKey(pojo.getDeviceFilterKey());
    }

    return entity;
  }

  public static final Creator<VirtualKeyToEntityMapper> CREATOR =
      new Creator<VirtualKeyToEntityMapper>() {

    @Override
    public VirtualKeyToEntityMapper createFromParcel(Parcel parcel) {
      return new VirtualKeyToEntityMapper((byte) 0);
    }

    @Override
    public VirtualKeyToEntityMapper[] newArray(int size) {
      return new VirtualKeyToEntityMapper[size];
    }
  };
  
}
