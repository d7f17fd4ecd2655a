/*
 * Maps core VirtualKeyPrivate records onto the public VirtualKey model, either one at a time or
 * over a collection whose result leaves out null entries. Fields are copied one by one, some under
 * new names such as sharedDeviceId becoming vehicleId, and the validity dates are wrapped in Joda
 * DateTime.
 */
package com.solraria.kaas.library.mapper;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.external.VirtualKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public final class VirtualKeyConverter {

  @Inject public VirtualKeyConverter() {
  }

  public final VirtualKey toVirtualKey(VirtualKeyPrivate key) {
    // A null input yields null rather than an empty VirtualKey.
    VirtualKey virtualKey = null;
    if (key != null) {
      virtualKey = new VirtualKey();
      virtualKey.setId(key.getId());
      virtualKey.setActionsAllowedMask(key.getClientDeviceActionsAllowed());
      virtualKey.setNumberOfActionsAllowed(key.getClientDeviceNumberOfActionsAllowed());
      virtualKey.setBluetoothName(key.getBluetoothName());
      virtualKey.setEnableUserAuthenticated(key.isFlagClientDevicePublicKeyOnline());
      virtualKey.setSerialNumber(key.getSerialNumber());
      virtualKey.setVehicleId(key.getSharedDeviceId());
      virtualKey.setSharedDeviceModuleType(key.getSharedDeviceModuleType());
      // A missing date leaves the matching VirtualKey field unset; without this check new
      // DateTime(null) would give the current time.
      if (key.getValidityEndDate() != null) {
        virtualKey.setValidityEndDate(new DateTime(key.getValidityEndDate()));
      }
      if (key.getValidityStartDate() != null) {
        virtualKey.setValidityStartDate(new DateTime(key.getValidityStartDate()));
      }
      virtualKey.setVirtualKeyVersion(key.getVirtualKeyVersion());
    }
    return virtualKey;
  }

  public final List<VirtualKey> toVirtualKeys(Collection<VirtualKeyPrivate> keys) {
    List<VirtualKey> virtualKeys = new ArrayList<>();
    // A null collection throws NullPointerException here; null elements are dropped, so the list
    // can be shorter than the input.
    for (VirtualKeyPrivate key : keys) {
      VirtualKey virtualKey = toVirtualKey(key);
      if (virtualKey != null) {
        virtualKeys.add(virtualKey);
      }
    }
    return virtualKeys;
  }
}
