/*
 * Converts a virtual key received from the network into a VirtualKeyEntity by copying each field.
 * The four date fields are converted with toDate() only when present. The mapper is stateless, so
 * parceling writes nothing and CREATOR returns a new empty instance.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * @hide
 */
@Singleton
public class VirtualKeyMapper implements Parcelable
{
    @Inject
    public VirtualKeyMapper()
    {}

    /**
     * Called by CREATOR to rebuild an instance from a parcel; the mapper has no fields to restore.
     */
    protected VirtualKeyMapper(byte b)
    {}

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Nothing is written because there is no state to save, and createFromParcel reads nothing
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {}

    /**
     * Returns null for null input; otherwise it returns a new entity filled from the JSON object.
     */
    public static VirtualKeyEntity mapVirtualKey(final VirtualKeyJson virtualKeyJson)
    {
        VirtualKeyEntity virtualKeyEntity = null;

        if(virtualKeyJson!=null)
        {
            virtualKeyEntity = new VirtualKeyEntity();

            virtualKeyEntity.setId(virtualKeyJson.getId());
            virtualKeyEntity.setSharedDeviceId(virtualKeyJson.getSharedDeviceId());
            virtualKeyEntity.setSharedDeviceModuleType(virtualKeyJson.getSharedDeviceModuleType());
            virtualKeyEntity.setBluetoothName(virtualKeyJson.getBluetoothName());
            virtualKeyEntity.setEcuMessageVersion(virtualKeyJson.getEcuMessageVersion());
            virtualKeyEntity.setVirtualKeyVersion(virtualKeyJson.getVirtualKeyVersion());
            virtualKeyEntity.setSerialNumber(virtualKeyJson.getSerialNumber());
            virtualKeyEntity.setSharedDevicePublicKey(virtualKeyJson.getSharedDevicePublicKey());
            virtualKeyEntity.setServiceUUID(virtualKeyJson.getServiceUuid());
            virtualKeyEntity.setSignatureMiddleware(virtualKeyJson.getSignatureMiddleware());
            // Each date is converted only when the JSON value is non-null, so a missing date does
            // not throw a NullPointerException on toDate(). The entity's field then keeps whatever
            // a new VirtualKeyEntity starts with.
            if(virtualKeyJson.getValidityStartDate() != null) {
                virtualKeyEntity.setValidityStartDate(virtualKeyJson.getValidityStartDate().toDate());
            }
            if(virtualKeyJson.getValidityEndDate() != null) {
                virtualKeyEntity.setValidityEndDate(virtualKeyJson.getValidityEndDate().toDate());
            }
            if(virtualKeyJson.getIntervalStartDate() != null) {
                virtualKeyEntity.setIntervalStartDate(virtualKeyJson.getIntervalStartDate().toDate());
            }
            if(virtualKeyJson.getIntervalEndDate() != null) {
                virtualKeyEntity.setIntervalEndDate(virtualKeyJson.getIntervalEndDate().toDate());
            }
            // The JSON's online flag for the client device public key is stored through the
            // entity's flag setter.
            virtualKeyEntity.setFlagClientDevicePublicKeyOnline(virtualKeyJson.isClientDevicePublicKeyOnline());
            // Allowed actions and the number of allowed actions are copied as separate values,
            // with no check here that they agree.
            virtualKeyEntity.setClientDeviceActionsAllowed(virtualKeyJson.getClientDeviceActionsAllowed());
            virtualKeyEntity.setClientDeviceNumberOfActionsAllowed(virtualKeyJson.getClientDeviceNumberOfActionsAllowed());
            virtualKeyEntity.setDeviceFilterKey(virtualKeyJson.getDeviceFilterKey());
        }

        return(virtualKeyEntity);
    }

    /**
     * Rebuilds through the byte constructor without reading from the parcel, matching the empty
     * writeToParcel.
     */
    public static final Creator<VirtualKeyMapper> CREATOR = new Creator<VirtualKeyMapper>()
    {
        @Override
        public VirtualKeyMapper createFromParcel(Parcel in)
        {
            return(new VirtualKeyMapper((byte) 0));
        }

        @Override
        public VirtualKeyMapper[] newArray(int size)
        {
            return(new VirtualKeyMapper[size]);
        }
    };
}
