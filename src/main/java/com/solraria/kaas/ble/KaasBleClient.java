package com.solraria.kaas.ble;

import android.app.Application;

import com.solraria.kaas.ble.internal.KaasDeviceProvider;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Entry point of the Bluetooth layer: the adapter state, scans for KaaS devices and the devices
 * found so far.
 */
public abstract class KaasBleClient {

    public enum State {
        BLUETOOTH_NOT_AVAILABLE,
        LOCATION_PERMISSION_NOT_GRANTED,
        BLUETOOTH_NOT_ENABLED,
        LOCATION_SERVICES_NOT_ENABLED,
        READY
    }

    /**
     * Builds the client over the application's RxBleClient.
     */
    public static KaasBleClient create(Application application) {
        RxBleClient rxBleClient = RxBleClient.create(application);
        KaasDeviceProvider kaasDeviceProvider = new KaasDeviceProvider(rxBleClient);
        KaasBleClientImpl client = new KaasBleClientImpl(kaasDeviceProvider, rxBleClient);
        kaasDeviceProvider.setConnectionListener(client);
        return client;
    }

    public abstract Flowable<KaasScanResult> scanKaasDevices(KaasDevice.Type... types);

    public abstract Single<KaasScanResult> scanKaasDevice(String deviceName);

    /**
     * The device of that name if a scan has found it, otherwise null.
     */
    public abstract KaasDevice getKaasDevice(String deviceName);

    public abstract Flowable<State> observeStateChanges();

    public abstract State getState();

    public abstract void onDeviceConnectionChanged(RxBleDevice device, RxBleConnection.RxBleConnectionState state);
}
