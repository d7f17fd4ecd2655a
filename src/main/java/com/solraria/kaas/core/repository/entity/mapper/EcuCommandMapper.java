package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommand;
import com.solraria.kaas.core.repository.net.pojo.EcuCommandJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stateless mapper from EcuCommand to EcuCommandJson. Both methods are static, and the parcel form
 * carries nothing.
 */
@Singleton
public class EcuCommandMapper implements Parcelable {

  /**
   * Default constructor.
   */
  @Inject
  public EcuCommandMapper(){
  }

  /**
   * Used by the parcel creator; the parcel contents are ignored.
   */
  protected EcuCommandMapper(byte ignored) {
  }

  /**
   * Transforms the ECU command entities into ECU command json list.
   *
   * @param entities the ECU command entities (DAO)
   * @return The ECU command json list
   */
  public static List<EcuCommandJson> toJsons(Collection<EcuCommand> entities) {
    // A null collection throws NullPointerException. Null commands give no JSON entry, so the list
    // can be shorter than the input but keeps its order.
    List<EcuCommandJson> pojos = new ArrayList<>();
    for (EcuCommand entity : entities) {
      EcuCommandJson json = EcuCommandMapper.toJson(entity);
      if (json != null) {
        pojos.add(json);
      }
    }

    return pojos;
  }

  /**
   * Transforms the ECU command entity into ECU command json.
   *
   * @param entity the ECU command entity (DAO)
   * @return The ECU command json
   */
  private static EcuCommandJson toJson(EcuCommand entity) {
    // A null command gives null, which toJsons drops.
    EcuCommandJson json = null;

    if (entity != null) {
      json = new EcuCommandJson();
      json.setSharedDeviceId(entity.getSharedDeviceId());
      json.setEncodedCommand(entity.getEncodedCommand());
    }

    return json;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  public static final Creator<EcuCommandMapper> CREATOR =
      new Creator<EcuCommandMapper>() {
        // The parcel is not read; the restored mapper is a new instance.
        @Override
        public EcuCommandMapper createFromParcel(Parcel in) {
          return new EcuCommandMapper((byte) 0);
        }

        @Override
        public EcuCommandMapper[] newArray(int size) {
          return new EcuCommandMapper[size];
        }
      };
  
}
