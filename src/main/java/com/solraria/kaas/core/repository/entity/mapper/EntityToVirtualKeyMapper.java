/*
 * Converts stored virtual key records into VirtualKeyPrivate objects, one at a time or as a list.
 * toVirtualKeys passes each element to toVirtualKey and keeps only the non-null results.
 * toVirtualKey copies every field and wraps each non-null java.util.Date in a Joda DateTime. The
 * mapper holds no state, and its Parcelable support writes and reads nothing, so an unparceled
 * copy is just a fresh instance.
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

import org.joda.time.DateTime;

@Singleton
public class EntityToVirtualKeyMapper implements Parcelable {

  /**
   * Default constructor.
   */
  @Inject
  public EntityToVirtualKeyMapper(){
  }

  /**
   * Used by the parcel creator; the parcel contents are ignored.
   */
  protected EntityToVirtualKeyMapper(byte ignored) {
  }

  /**
   * Transforms the virtual keys DAO into a virtual key pojo.
   *
   * @param entity The virtual key entity (DAO).
   * @return the virtual key in POJO format.
   */
  public VirtualKeyPrivate toVirtualKey(VirtualKeyEntity entity) {
    // This stays null when the entity is null, which is how toVirtualKeys knows to drop that
    // element.
    VirtualKeyPrivate pojo = null;

    if (entity != null) {
      pojo = new VirtualKeyPrivate();
      pojo.setId(entity.getId());
      pojo.setClientDeviceActionsAllowed(entity.getClientDeviceActionsAllowed());
      pojo.setClientDeviceNumberOfActionsAllowed(entity.getClientDeviceNumberOfActionsAllowed());
      pojo.setBluetoothName(entity.getBluetoothName());
      pojo.setEcuMessageVersion(entity.getEcuMessageVersion());
      pojo.setFlagClientDevicePublicKeyOnline(entity.isFlagClientDevicePublicKeyOnline());
      pojo.setSerialNumber(entity.getSerialNumber());
      pojo.setSharedDeviceId(entity.getSharedDeviceId());
      pojo.setSharedDeviceModuleType(entity.getSharedDeviceModuleType());
      pojo.setSharedDevicePublicKey(entity.getSharedDevicePublicKey());
      // Dates are converted only when present, and a null date is never passed to a setter, so the
      // POJO keeps whatever value that field has after construction.
      if (entity.getValidityEndDate() != null) {
        pojo.setValidityEndDate(new DateTime(entity.getValidityEndDate()));
      }
      if (entity.getValidityStartDate() != null) {
        pojo.setValidityStartDate(new DateTime(entity.getValidityStartDate()));
      }
      if (entity.getIntervalEndDate() != null) {
        pojo.setIntervalEndDate(new DateTime(entity.getIntervalEndDate()));
      }
      if (entity.getIntervalStartDate() != null) {
        pojo.setIntervalStartDate(new DateTime(entity.getIntervalStartDate()));
      }
      pojo.setSignatureMiddleware(entity.getSignatureMiddleware());
      pojo.setVirtualKeyVersion(entity.getVirtualKeyVersion());
      // Copied unchanged, including the -1 that VirtualKeyToEntityMapper stores for a missing
      // slot, so a key without a slot comes back with -1, not null.
      pojo.setSlotId(entity.getSlotId());
      pojo.setDeviceFilterKey(entity.getDeviceFilterKey());
      pojo.setServiceUUID(entity.getServiceUUID());
    }

    return pojo;
  }

  /**
   * Transforms the virtual keys DAO list into a list of VirtualKeys POJO.
   *
   * @param entities The virtual keys DAO list.
   * @return The list with the POJOs.
   */
  public List<VirtualKeyPrivate> toVirtualKeys(Collection<VirtualKeyEntity> entities) {
    // Order is kept and nulls are skipped, so [a, null, b] yields two keys. An empty collection
    // yields an empty list, and a null collection throws NullPointerException.
    List<VirtualKeyPrivate> pojos = new ArrayList<>();
    for (VirtualKeyEntity entity : entities) {
      VirtualKeyPrivate pojo = toVirtualKey(entity);
      if (pojo != null) {
        pojos.add(pojo);
      }
    }

    return pojos;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  public static final Creator<EntityToVirtualKeyMapper> CREATOR =
      new Creator<EntityToVirtualKeyMapper>() {

        @Override
        public EntityToVirtualKeyMapper createFromParcel(Parcel parcel) {
          return new EntityToVirtualKeyMapper((byte) 0);
        }

        @Override
        public EntityToVirtualKeyMapper[] newArray(int size) {
          return new EntityToVirtualKeyMapper[size];
        }
      };

}
