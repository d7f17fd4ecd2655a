/*
 * Mutable holder of a virtual key's identifiers, versions, validity and interval dates, action
 * permissions, and the shared device's public key and module type, filled through setters and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order with matching types, and CREATOR is the entry point
 * Android uses to rebuild an instance. The module type travels as its enum ordinal, so the
 * declaration order of SecureModuleType is part of the parceled format.
 */
package com.solraria.kaas.security.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.joda.time.DateTime;

public class VirtualKeySecurity implements Parcelable {

	private String id;
	private String sharedDeviceId;
	private String bluetoothName;
	private long ecuMessageVersion;
	private long virtualKeyVersion;
	private long serialNumber;
	/**
	 * Joda DateTime values, parceled through Java serialization rather than as plain numbers.
	 */
	private DateTime validityStartDate;
	private DateTime validityEndDate;
	private DateTime intervalStartDate;
	private DateTime intervalEndDate;
	private boolean flagAccessDevicePublicKeyOnline;
	private String accessDeviceActionsAllowed;
	private int accessDeviceNumberOfActionsAllowed;
	private String sharedDevicePublicKey;
	/**
	 * Set from a string, so the setter stores UNDEFINED rather than null for unknown text; null
	 * arises only before any set or from a parceled -1.
	 */
	private SecureModuleType sharedDeviceModuleType;
    private String signatureMiddleware;
    private String deviceFilterKey;
    private String serviceUUID;
    private int slotId;

	public String getId() {
		return this.id;
	}

	public void setId(@NonNull final String id) {
		this.id = id;
	}

	public String getSharedDeviceId() {return this.sharedDeviceId;}

	public void setSharedDeviceId(@NonNull final String sharedDeviceId) {
		this.sharedDeviceId = sharedDeviceId;
	}

	public String getBluetoothName() {return this.bluetoothName;}

	public void setBluetoothName(@NonNull final String bluetoothName) {
		this.bluetoothName = bluetoothName;
	}

	public long getEcuMessageVersion() {return this.ecuMessageVersion;}

	public void setEcuMessageVersion(final long ecuMessageVersion) {
		this.ecuMessageVersion = ecuMessageVersion;
	}

	public long getVirtualKeyVersion() {return this.virtualKeyVersion;}

	public void setVirtualKeyVersion(final long virtualKeyVersion) {
		this.virtualKeyVersion = virtualKeyVersion;
	}

    public String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    public void setDeviceFilterKey(@NonNull final  String deviceFilterKey) {
        this.deviceFilterKey = deviceFilterKey;
    }

    public String getServiceUUID() { return serviceUUID; }

    public void setServiceUUID(@NonNull final String serviceUUID) { this.serviceUUID = serviceUUID; }

	public long getSerialNumber() {return this.serialNumber;}

	public void setSerialNumber(final long serialNumber) {
		this.serialNumber = serialNumber;
	}

	public DateTime getValidityStartDate() {return this.validityStartDate;}

	public void setValidityStartDate(@NonNull final DateTime validityStartDate) {
		this.validityStartDate = validityStartDate;
	}

	public DateTime getValidityEndDate() {return this.validityEndDate;}

	public void setValidityEndDate(@NonNull final DateTime validityEndDate) {
		this.validityEndDate = validityEndDate;
	}

	public DateTime getIntervalStartDate() {return this.intervalStartDate;}

	public void setIntervalStartDate(@NonNull final DateTime intervalStartDate) {
		this.intervalStartDate = intervalStartDate;
	}

	public DateTime getIntervalEndDate() {return this.intervalEndDate;}

	public void setIntervalEndDate(@NonNull final DateTime intervalEndDate) {
		this.intervalEndDate = intervalEndDate;
	}

	public boolean isFlagAccessDevicePublicKeyOnline() {
		return this.flagAccessDevicePublicKeyOnline;
	}

	public void setFlagAccessDevicePublicKeyOnline(final boolean flagAccessDevicePublicKeyOnline) {
		this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
	}

	public String getAccessDeviceActionsAllowed() {
		return this.accessDeviceActionsAllowed;
	}

	public void setAccessDeviceActionsAllowed(@NonNull final String accessDeviceActionsAllowed) {
		this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
	}

	public int getAccessDeviceNumberOfActionsAllowed() {
		return this.accessDeviceNumberOfActionsAllowed;
	}

	public void setAccessDeviceNumberOfActionsAllowed(final int accessDeviceNumberOfActionsAllowed) {
		this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
	}

	public String getSharedDevicePublicKey() {
		return this.sharedDevicePublicKey;
	}

	public void setSharedDevicePublicKey(@NonNull final String sharedDevicePublicKey) {
		this.sharedDevicePublicKey = sharedDevicePublicKey;
	}

	public SecureModuleType getSharedDeviceModuleType() {
		return this.sharedDeviceModuleType;
	}

	/**
	 * Converts the raw string, so "RCK" and "rck" both store RCK, and null or unknown text stores
	 * UNDEFINED.
	 */
	public void setSharedDeviceModuleType(final String moduleType) {
		this.sharedDeviceModuleType = SecureModuleType.fromString(moduleType);
	}

    public String getSignatureMiddleware() {
        return this.signatureMiddleware;
    }

    public void setSignatureMiddleware(@NonNull final String signatureMiddleware) {
        this.signatureMiddleware = signatureMiddleware;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(final int slotId) {
        this.slotId = slotId;
    }

	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// This write order is the parcel layout: each write must be matched by a read of the same
		// type at the same position in the Parcel constructor, and a new field has to be added at
		// the same position in both.
		dest.writeString(this.id);
		dest.writeString(this.sharedDeviceId);
		dest.writeString(this.bluetoothName);
		dest.writeLong(this.ecuMessageVersion);
		dest.writeLong(this.virtualKeyVersion);
		dest.writeLong(this.serialNumber);
		// writeSerializable accepts null and readSerializable then returns null, so unset dates
		// survive the round trip.
		dest.writeSerializable(this.validityStartDate);
		dest.writeSerializable(this.validityEndDate);
		dest.writeSerializable(this.intervalStartDate);
		dest.writeSerializable(this.intervalEndDate);
		// Boolean stored as one byte, 1 for true and 0 for false.
		dest.writeByte(this.flagAccessDevicePublicKeyOnline ? (byte) 1 : (byte) 0);
		dest.writeString(this.accessDeviceActionsAllowed);
		dest.writeInt(this.accessDeviceNumberOfActionsAllowed);
		dest.writeString(this.sharedDevicePublicKey);
		// Ordinal of the module type, or -1 when null; SAE writes 1 and UNDEFINED writes 4.
		dest.writeInt(this.sharedDeviceModuleType == null ? -1 : this.sharedDeviceModuleType.ordinal());
		dest.writeString(this.signatureMiddleware);
		dest.writeString(this.deviceFilterKey);
        dest.writeString(this.serviceUUID);
        dest.writeInt(this.slotId);
	}

	/**
	 * Leaves every field at its default (null, 0 or false) for the setters to fill.
	 */
	public VirtualKeySecurity() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; CREATOR calls this constructor.
	 */
	protected VirtualKeySecurity(final Parcel in) {
		this.id = in.readString();
		this.sharedDeviceId = in.readString();
		this.bluetoothName = in.readString();
		this.ecuMessageVersion = in.readLong();
		this.virtualKeyVersion = in.readLong();
		this.serialNumber = in.readLong();
		this.validityStartDate = (DateTime) in.readSerializable();
		this.validityEndDate = (DateTime) in.readSerializable();
		this.intervalStartDate = (DateTime) in.readSerializable();
		this.intervalEndDate = (DateTime) in.readSerializable();
		// Any non-zero byte reads as true.
		this.flagAccessDevicePublicKeyOnline = in.readByte() != 0;
		this.accessDeviceActionsAllowed = in.readString();
		this.accessDeviceNumberOfActionsAllowed = in.readInt();
		this.sharedDevicePublicKey = in.readString();
		int tmpSharedDeviceModuleType = in.readInt();
		// Maps -1 back to null and otherwise indexes values(), so 2 restores RCK; an ordinal at or
		// beyond the enum's size throws ArrayIndexOutOfBoundsException, and reordering constants
		// changes what earlier parcels decode to.
		this.sharedDeviceModuleType = tmpSharedDeviceModuleType == -1 ? null : SecureModuleType.values()[tmpSharedDeviceModuleType];
		this.signatureMiddleware = in.readString();
		this.deviceFilterKey = in.readString();
		this.serviceUUID = in.readString();
		this.slotId = in.readInt();
	}

	/**
	 * Android requires this public static field named CREATOR to rebuild instances from a Parcel
	 * and to allocate typed arrays.
	 */
	public static final Creator<VirtualKeySecurity> CREATOR =
			new Creator<VirtualKeySecurity>() {
				@Override
				public VirtualKeySecurity createFromParcel(Parcel source) {
					return new VirtualKeySecurity(source);
				}

				@Override
				public VirtualKeySecurity[] newArray(int size) {
					// Returns an array of the requested length with every slot null.
					return new VirtualKeySecurity[size];
				}
			};
}
