/*
 * Gson-parsed description of a virtual key issued for a shared device: identity, Bluetooth and
 * service identifiers, versions, a public key and signature string, two pairs of dates, and client
 * device permissions. Gson fills the private fields reflectively, and callers read them only
 * through the getters. Several Java names differ from their JSON keys, so a field can be renamed
 * freely while its SerializedName value must keep matching the server key.
 */
package com.solraria.kaas.core.repository.net.pojo;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class VirtualKeyJson {

    @SerializedName("id")
    private String id;

    @SerializedName("shared_device_id")
    private String sharedDeviceId;

    @SerializedName("shared_device_module_type")
    private String sharedDeviceModuleType;

    @SerializedName("bluetooth_name")
    private String bluetoothName;

    /**
     * Kept apart from the key's own version below, which comes from the plain version key.
     */
    @SerializedName("ecu_message_version")
    private long ecuMessageVersion;

    @SerializedName("version")
    private long virtualKeyVersion;

    /**
     * Primitive numbers and the boolean below fall back to 0 or false when their keys are missing,
     * so an absent value cannot be told from a real zero or false.
     */
    @SerializedName("serial_number")
    private long serialNumber;

    @SerializedName("shared_device_public_key")
    private String sharedDevicePublicKey;

    @SerializedName("service_uuid")
    private String serviceUUID;

    @SerializedName("signature_middleware")
    private String signatureMiddleware;

    /**
     * Parsing these Joda DateTime fields depends on how the Gson instance is configured, as Gson
     * has no built-in Joda support; absent keys leave them null.
     */
    @SerializedName("validity_start_date")
    private DateTime validityStartDate;

    @SerializedName("validity_end_date")
    private DateTime validityEndDate;

    @SerializedName("interval_start_date")
    private DateTime intervalStartDate;

    @SerializedName("interval_end_date")
    private DateTime intervalEndDate;

    /**
     * The JSON keys here say client_device while the fields say accessDevice; the getters follow
     * the JSON wording.
     */
    @SerializedName("client_device_public_key_online_flag")
    private boolean flagAccessDevicePublicKeyOnline;

    @SerializedName("client_device_actions_allowed")
    private String accessDeviceActionsAllowed;

    @SerializedName("client_device_number_of_actions_allowed")
    private int accessDeviceNumberOfActionsAllowed;

    @SerializedName("device_filter_key")
    private String deviceFilterKey;


    public final String getId() {
        return id;
    }

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final String getBluetoothName() {
        return bluetoothName;
    }

    public final long getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public final long getVirtualKeyVersion() {
        return virtualKeyVersion;
    }

    public final long getSerialNumber() {
        return serialNumber;
    }

    public final DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public final DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public final DateTime getIntervalStartDate() {
        return intervalStartDate;
    }

    public final DateTime getIntervalEndDate() {
        return intervalEndDate;
    }

    public final boolean isClientDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }

    public final String getClientDeviceActionsAllowed() {
        return accessDeviceActionsAllowed;
    }

    public final int getClientDeviceNumberOfActionsAllowed() {
        return accessDeviceNumberOfActionsAllowed;
    }

    public final String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public final String getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public final String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public final String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    /**
     * Returns the field spelled serviceUUID, filled from service_uuid.
     */
    public final String getServiceUuid() {
        return serviceUUID;
    }
}
