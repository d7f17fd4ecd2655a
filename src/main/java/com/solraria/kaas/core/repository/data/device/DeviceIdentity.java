package com.solraria.kaas.core.repository.data.device;

import java.util.UUID;

/**
 * Identifiers of this installation for the current process, made once on first use.
 */
public final class DeviceIdentity {

    private static String deviceId;
    private static String sharedDeviceId;

    public synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    public synchronized String getSharedDeviceId() {
        if (sharedDeviceId == null) {
            sharedDeviceId = UUID.randomUUID().toString();
        }
        return sharedDeviceId;
    }
}
