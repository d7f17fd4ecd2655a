package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stateless mapper from EcuMessageEntity to EcuMessagePrivate. Its parcel form carries nothing,
 * and the creator builds a new instance.
 */
@Singleton
public class EcuMessageEntityMapper implements Parcelable {

  /**
   * Default constructor.
   */
  @Inject
  public EcuMessageEntityMapper(){
  }

  /**
   * Used by the parcel creator; the parcel contents are ignored.
   */
  protected EcuMessageEntityMapper(byte ignored) {
  }

  /**
   * Transforms the ecu message entity into ecu message private.
   *
   * @param entity the ecu message entity (DAO)
   * @return The ecu message private
   */
  public static EcuMessagePrivate toEcuMessage(EcuMessageEntity entity) {
    // Static, so it can be used without an injected mapper. A null entity gives null.
    EcuMessagePrivate emp = null;

    if (entity != null) {
      emp = new EcuMessagePrivate();
      emp.setId(entity.getId());
      emp.setSharedDeviceId(entity.getSharedDeviceId());
      emp.setSerialNumber(entity.getSerialNumber());
      emp.setEncodedMessage(entity.getEncodedMessage());
    }

    return emp;
  }

  /**
   * Transforms the ecu message entities into ecu messages private list.
   *
   * @param entities the ecu message entities (DAO)
   * @return The ecu messages private
   */
  public List<EcuMessagePrivate> toEcuMessages(Collection<EcuMessageEntity> entities) {
    // A null collection throws NullPointerException. Null entities and their null results are left
    // out, and the order is kept.
    List<EcuMessagePrivate> pojos = new ArrayList<>();
    for (EcuMessageEntity entity : entities) {
      EcuMessagePrivate pojo = toEcuMessage(entity);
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

  public static final Creator<EcuMessageEntityMapper> CREATOR =
      new Creator<EcuMessageEntityMapper>() {
        @Override
        public EcuMessageEntityMapper createFromParcel(Parcel in) {
          return new EcuMessageEntityMapper((byte) 0);
        }

        @Override
        public EcuMessageEntityMapper[] newArray(int size) {
          return new EcuMessageEntityMapper[size];
        }
      };
}
