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
     * The byte parameter only sets this apart from the injected no-arg constructor. CREATOR uses
     * it when unparcelling.
     */
    protected VirtualKeyMapper(byte b)
    {}

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes nothing because the mapper holds no state. CREATOR reads nothing back to match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {}

    /**
     * Copies a JSON virtual key into a new entity field by field. Returns null for null input.
     */
    public static VirtualKeyEntity mapVirtualKey(final VirtualKeyJson virtualKeyJson)
    {
        VirtualKeyEntity virtualKeyEntity = null;

        if(virtualKeyJson!=null)
        {
            virtualKeyEntity = new VirtualKeyEntity();

            virtualKeyEntity.setSharedDeviceId(virtualKeyJson.getSharedDeviceId());
            virtualKeyEntity.setBluetoothName(virtualKeyJson.getBluetoothName());
            virtualKeyEntity.setBluetoothAddress(virtualKeyJson.getBluetoothAddress());
            virtualKeyEntity.setEncodedCommand(virtualKeyJson.getEncodedCommand());
            virtualKeyEntity.setSharedDeviceName(virtualKeyJson.getSharedDeviceName());
            virtualKeyEntity.setVirtualKeyName(virtualKeyJson.getVirtualKeyName());
            // Note the pairing: getSerialNumber feeds setSerialNumberText, while
            // getSerialNumberValue feeds setSerialNumber.
            virtualKeyEntity.setSerialNumberText(virtualKeyJson.getSerialNumber());
            virtualKeyEntity.setCommandPayload(virtualKeyJson.getCommandPayload());
            virtualKeyEntity.setSerialNumber(virtualKeyJson.getSerialNumberValue());
            virtualKeyEntity.setEncodedMessage(virtualKeyJson.getEncodedMessage());
            // Each date is converted only when present, so toDate is never called on null. A
            // missing date leaves the entity's field unset.
            if(virtualKeyJson.getCreatedDate() != null) {
                virtualKeyEntity.setCreatedDate(virtualKeyJson.getCreatedDate().toDate());
            }
            if(virtualKeyJson.getUpdatedDate() != null) {
                virtualKeyEntity.setUpdatedDate(virtualKeyJson.getUpdatedDate().toDate());
            }
            if(virtualKeyJson.getExpiryDate() != null) {
                virtualKeyEntity.setExpiryDate(virtualKeyJson.getExpiryDate().toDate());
            }
            if(virtualKeyJson.getActivationDate() != null) {
                virtualKeyEntity.setActivationDate(virtualKeyJson.getActivationDate().toDate());
            }
            virtualKeyEntity.setVirtualKeyVersion(virtualKeyJson.getVirtualKeyVersion());
            virtualKeyEntity.setVirtualKeyType(virtualKeyJson.getVirtualKeyType());
            virtualKeyEntity.setEcuMessageStatus(virtualKeyJson.getEcuMessageStatus());
            virtualKeyEntity.setEcuMessageVersion(virtualKeyJson.getEcuMessageVersion());
        }

        return(virtualKeyEntity);
    }

    public static final Creator<VirtualKeyMapper> CREATOR = new Creator<VirtualKeyMapper>()
    {
        @Override
        public VirtualKeyMapper createFromParcel(Parcel in)
        {
            // Nothing was written, so nothing is read; an empty mapper is rebuilt.
            return(new VirtualKeyMapper((byte) 0));
        }

        @Override
        public VirtualKeyMapper[] newArray(int size)
        {
            return(new VirtualKeyMapper[size]);
        }
    };
}
