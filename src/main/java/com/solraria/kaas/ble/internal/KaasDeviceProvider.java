package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleClientImpl;
import com.solraria.kaas.ble.KaasDevice;
import com.polidea.rxandroidble2.RxBleClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps one KaasDevice per device name, so that a scan and every later lookup by name share the
 * same device and its connection.
 */
public class KaasDeviceProvider {

    private final RxBleClient rxBleClient;
    private final Map<String, KaasDevice> devices = new HashMap<>();
    private KaasBleClient connectionListener;

    @Inject
    public KaasDeviceProvider(RxBleClient rxBleClient) {
        this.rxBleClient = rxBleClient;
    }

    public void setConnectionListener(KaasBleClient connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Names are matched ignoring case, as the scan filter does. A device not seen before is only
     * created when its MAC address is known, so a lookup by name alone returns null until a scan
     * has found it.
     */
    public synchronized KaasDevice getKaasDevice(String deviceName, String macAddress) {
        String key = deviceName.toLowerCase(Locale.ROOT);
        KaasDevice device = devices.get(key);
        if (device == null && macAddress != null) {
            device = new KaasDevice(rxBleClient.getBleDevice(macAddress),
                    KaasBleClientImpl.getTypeFromName(deviceName), connectionListener);
            devices.put(key, device);
        }
        return device;
    }
}
