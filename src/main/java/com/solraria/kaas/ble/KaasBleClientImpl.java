/*
 * Wraps an RxBleClient to scan for BLE devices, sort them by advertised name into Rabbit,
 * RemoteCloudKeyGenTwo or Other, and turn matching scan results into KaasScanResult objects
 * through the KaasDeviceProvider. Scans use low-latency, all-matches settings with an empty
 * ScanFilter, so all name filtering happens in the Rx chain on the computation scheduler.
 * Single-device scans share two pieces of state. onDeviceConnectionChanged records the names of
 * devices that reached CONNECTED. scanKaasDevice stores the first matching ScanResult per name.
 * getScanBleDeviceWithCaching replays that stored result once, instead of a radio scan, for a name
 * found in both. Adapter states are translated through stateMapper.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.exception.KaaSBleAndroidNTooOftenScanException;
import com.solraria.kaas.ble.internal.KaasDeviceProvider;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class KaasBleClientImpl extends KaasBleClient {

    private final RxBleClient rxBleClient;
    private final KaasDeviceProvider kaasDeviceProvider;
    /**
     * Device name to the last ScanResult that matched it in scanKaasDevice. It is synchronized
     * because results are written from the computation scheduler. An entry is removed when it is
     * replayed.
     */
    private final Map<String, ScanResult> latestScanResults = Collections.synchronizedMap(new HashMap<>());
    /**
     * Names of devices that have reached CONNECTED at least once. No shown code removes a name, so
     * one connection keeps a name eligible for the replay shortcut.
     */
    private final List<String> latestConnectedDevices = new ArrayList<>();

    @Inject
    KaasBleClientImpl(KaasDeviceProvider kaasDeviceProvider, RxBleClient bleClient) {
        this.kaasDeviceProvider = kaasDeviceProvider;
        this.rxBleClient = bleClient;
    }

    /**
     * Only the four listed RxBleClient states map to a problem state; any other value falls to the
     * default and reports READY.
     */
    public static State stateMapper(RxBleClient.State state) {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                return State.BLUETOOTH_NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return State.LOCATION_PERMISSION_NOT_GRANTED;
            case BLUETOOTH_NOT_ENABLED:
                return State.BLUETOOTH_NOT_ENABLED;
            case LOCATION_SERVICES_NOT_ENABLED:
                return State.LOCATION_SERVICES_NOT_ENABLED;
            default:
                return State.READY;
        }
    }

    /**
     * Matching is case-sensitive and String.matches needs the whole name to match. For example,
     * "RCK" followed by 15 letters or digits (18 characters) gives RemoteCloudKeyGenTwo, but 14 or
     * 16 trailing characters give Other. The name must be non-null; the callers in this class
     * check for null first.
     */
    public static KaasDevice.Type getTypeFromName(String deviceName) {
        //Matches rabbit device format, long and short
        if (deviceName.matches("^[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}") || deviceName.matches("ACCM[a-z0-9]{16}")) {
            return KaasDevice.Type.Rabbit;
        }
        //Matches remote cloud key gen two device format
        else if (deviceName.matches("RCK[a-zA-Z0-9]{15}")) {
            return KaasDevice.Type.RemoteCloudKeyGenTwo;
        } else {
            return KaasDevice.Type.Other;
        }
    }

    /**
     * The returned function builds the device from its name and MAC, and recomputes the type from
     * the name. A null name throws IllegalArgumentException, which ends the Rx stream with an
     * error. The filters applied upstream reject null names before this point.
     */
    public static Function<ScanResult, KaasScanResult> toKaasDevice(final KaasDeviceProvider provider) {
        return scanResult -> {
            String deviceName = scanResult.getBleDevice().getName();
            String bleMac = scanResult.getBleDevice().getMacAddress();

            if (Utils.isNull(deviceName)) {
                throw new IllegalArgumentException("Filter function provided a null device name");
            }

            KaasDevice device = provider.getKaasDevice(deviceName, bleMac);
            int rssi = scanResult.getRssi();
            KaasDevice.Type deviceType = getTypeFromName(deviceName);

            return new KaasScanResult(device, rssi, deviceType);
        };
    }

    /**
     * Filters for a specific device name, ignoring case.
     *
     * @param deviceName the device name to match.
     */
    public static Predicate<ScanResult> filterDeviceName(String deviceName) {
        // A null name is rejected before equalsIgnoreCase is called, so nameless advertisements
        // never match.
        return input -> {
            String inputResultName = input.getBleDevice().getName();
            return Utils.nonNull(inputResultName) && inputResultName.equalsIgnoreCase(deviceName);
        };
    }

    /**
     * Filters for Kaas devices of the given types.
     */
    public static Predicate<ScanResult> filterKaasDevices(KaasDevice.Type... types) {
        // A result passes only if its name classifies as Rabbit or RemoteCloudKeyGenTwo and that
        // same type is among the requested types. A name classified as Other never passes, even
        // when Other is requested. An empty types array passes nothing.
        return scanResult -> {
            String resultDeviceName = scanResult.getBleDevice().getName();

            if (Utils.isNull(resultDeviceName)) {
                return false;
            }

            for (KaasDevice.Type type : types) {
                KaasDevice.Type deviceType = getTypeFromName(resultDeviceName);
                if (deviceType.equals(KaasDevice.Type.Rabbit) && KaasDevice.Type.Rabbit.equals(type)) {
                    return true;
                } else if (deviceType.equals(KaasDevice.Type.RemoteCloudKeyGenTwo) && KaasDevice.Type.RemoteCloudKeyGenTwo.equals(type)) {
                    return true;
                }
            }

            return false;
        };
    }

    @Override
    public Flowable<KaasScanResult> scanKaasDevices(final KaasDevice.Type... types) {
        // Low latency and all-matches settings report every advertisement as it arrives; narrowing
        // to the wanted types is left to filterKaasDevices.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();

        ScanFilter scanFilter = new ScanFilter.Builder()
                .build();

        // With DROP backpressure, results that arrive while the subscriber is still busy are
        // discarded. observeOn moves filtering and mapping off the scan callback thread.
        return rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .toFlowable(BackpressureStrategy.DROP)
                .observeOn(Schedulers.computation())
                .filter(filterKaasDevices(types))
                .map(toKaasDevice(kaasDeviceProvider));
    }

    /**
     * Scans for a single device by name.
     */
    @Override
    public Single<KaasScanResult> scanKaasDevice(String deviceName) {
        // Unlike scanKaasDevices, this returns one result: the first advertisement whose name
        // equals deviceName, ignoring case.
        Plop.d("Scanning device %s...", deviceName);

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();

        ScanFilter scanFilter = new ScanFilter.Builder()
                .build();

        // firstOrError takes the first match and disposes the upstream scan. The match is stored
        // before mapping, so a later call for the same name can replay it once the device has
        // connected. If the source completes without a match, the Single fails with
        // NoSuchElementException.
        return getScanBleDeviceWithCaching(deviceName, scanSettings, scanFilter)
                .observeOn(Schedulers.computation())
                .filter(filterDeviceName(deviceName))
                .firstOrError()
                .doOnSuccess(latestScanResult -> latestScanResults.put(deviceName, latestScanResult))
                .map(toKaasDevice(kaasDeviceProvider))
                .onErrorResumeNext(e -> {
                    if (e instanceof BleScanException) {
                        // The undocumented scan-throttle reason is wrapped in
                        // KaaSBleAndroidNTooOftenScanException so callers can tell it apart. Every
                        // other error is logged and passed on unchanged.
                        if (((BleScanException) e).getReason() == BleScanException.UNDOCUMENTED_SCAN_THROTTLE) {
                            Plop.e("Scan In error with KaaSBleAndroidNTooOftenScanException ");
                            return Single.error(new KaaSBleAndroidNTooOftenScanException(e));
                        }
                        Plop.e("Scan In error with this BleScanException " + e.getClass().getSimpleName());
                    }
                    Plop.e("KaasBleClient " + e.getClass().getSimpleName());
                    return Single.error(e);
                });
    }

    /**
     * Method that retrieve the latest BLE scan information stored in Ram.
     * This scanBle info is only used :
     * In a case we already have scan the ScanResult and connected once.
     * In the same app session.
     *
     * @param deviceName the deviceName to be retrieved
     * @param scanSettings the scan settings
     * @param scanFilter the scan filter
     * @return A scanResult observable
     */
    public Observable<ScanResult> getScanBleDeviceWithCaching(String deviceName, ScanSettings scanSettings, ScanFilter scanFilter) {
        // If the deviceName has been previously scanned and connect in this app session we take the latestScanResult instead of doing a full scan again
        if (latestScanResults.containsKey(deviceName) && latestConnectedDevices.contains(deviceName)) {
            // Both conditions must hold: the device was scanned in this session and has reached
            // CONNECTED.
            Plop.e("Scan using the ScanResult in Ram cache");
            ScanResult latestScanResult = latestScanResults.get(deviceName);

            // Fall back to a full scan if no result is cached.
            if (latestScanResult == null) {
                // The key can be present with a null value only if null was stored. In that case a
                // normal radio scan is run.
                return rxBleClient.scanBleDevices(scanSettings, scanFilter);
            }

            // Rebuild the result around a fresh RxBleDevice for the cached MAC address.
            RxBleDevice bleDevice = rxBleClient.getBleDevice(latestScanResult.getBleDevice().getMacAddress());
            ScanResult cachedResult = new ScanResult(bleDevice, latestScanResult.getRssi(), latestScanResult.getTimestampNanos(), latestScanResult.getCallbackType(), latestScanResult.getScanRecord(), latestScanResult.isConnectable());
            // The entry is consumed, so the replay happens at most once. The next call for this
            // name scans again, and that scan's match is stored anew.
            latestScanResults.remove(deviceName);
            // This emits the single rebuilt result and completes. No radio scan runs, and the
            // usual name filter in scanKaasDevice still applies.
            return Observable.just(cachedResult);
        } else {
            return rxBleClient.scanBleDevices(scanSettings, scanFilter);
        }
    }

    @Override
    public KaasDevice getKaasDevice(String deviceName) {
        // No MAC is known here, so the provider receives null for it.
        return kaasDeviceProvider.getKaasDevice(deviceName, null);
    }

    @Override
    public Flowable<State> observeStateChanges() {
        // startWith emits the current state first, so a new subscriber learns the present state
        // without waiting for a change. DROP discards states the subscriber cannot keep up with.
        return rxBleClient.observeStateChanges()
                .startWith(rxBleClient.getState())
                .toFlowable(BackpressureStrategy.DROP)
                .map(KaasBleClientImpl::stateMapper);
    }

    @Override
    public State getState() {
        return stateMapper(rxBleClient.getState());
    }

    @Override
    public void onDeviceConnectionChanged(RxBleDevice device, RxBleConnection.RxBleConnectionState state) {
        // Only the CONNECTED state records a name, and the contains check keeps duplicates out.
        // Disconnecting does not remove a name.
        if (!latestConnectedDevices.contains(device.getName()) && state == RxBleConnection.RxBleConnectionState.CONNECTED) {
            latestConnectedDevices.add(device.getName());
        }
    }
}
