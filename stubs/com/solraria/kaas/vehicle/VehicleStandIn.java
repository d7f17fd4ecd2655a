/*
 * A fake RxBleClient with one vehicle in range, for use where no real vehicle exists. Scans tick
 * every 100 ms and report the vehicle only while it is in range and the adapter state is READY.
 * Its single device allows one connection at a time, passes writes to VehicleProtocol and relays
 * the protocol's notifications to the phone.
 */
package com.solraria.kaas.vehicle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.polidea.rxandroidble2.ConnectionParameters;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.internal.Priority;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * STAND-IN, not part of the SDK: the phone's Bluetooth radio with one vehicle in range, for runs
 * and tests where no real vehicle exists. It is an {@link RxBleClient} whose scans see the vehicle
 * advertise (its Bluetooth name and service UUID, as the backend's virtual key gives them) about
 * every 100 ms, and whose device accepts a connection and answers on its characteristics as
 * {@link VehicleProtocol} does. {@code RxBleClientCreateShadow} hands it out from
 * {@code RxBleClient.create}; {@link #install} chooses the one handed out.
 * <p>
 * The adapter state can be changed ({@link #setState}): when it is not READY, scans fail with
 * BleScanException(BLUETOOTH_DISABLED) and connections with BleDisconnectedException, as on a
 * phone whose Bluetooth is off. {@link #setInRange} takes the vehicle out of range: it no longer
 * advertises and connections to it fail.
 */
public class VehicleStandIn extends RxBleClient {

    private static VehicleStandIn installed = new VehicleStandIn(null, null);

    private final String bluetoothName;
    private final UUID serviceUuid;
    private final String macAddress = "C0:FF:EE:00:00:01";
    private final BehaviorSubject<State> state = BehaviorSubject.createDefault(State.READY);
    private final VehicleProtocol protocol = new VehicleProtocol();
    private final VehicleDevice device = new VehicleDevice();
    private volatile boolean inRange = true;

    /**
     * @param bluetoothName the name the vehicle advertises, or null for no vehicle in range
     * @param serviceUuid   the service UUID it advertises
     */
    public VehicleStandIn(String bluetoothName, UUID serviceUuid) {
        this.bluetoothName = bluetoothName;
        this.serviceUuid = serviceUuid;
    }

    /**
     * Makes RxBleClient.create hand out this client from now on.
     */
    public static VehicleStandIn install(VehicleStandIn client) {
        installed = client;
        return client;
    }

    public static VehicleStandIn installed() {
        return installed;
    }

    public VehicleProtocol getProtocol() {
        return protocol;
    }

    public void setState(State newState) {
        state.onNext(newState);
        if (newState != State.READY) {
            device.drop();
        }
    }

    /** Whether a subscriber of observeStateChanges listens for the adapter state's changes. */
    public boolean isStateObserved() {
        return state.hasObservers();
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            device.drop();
        }
    }

    private boolean visible() {
        return bluetoothName != null && inRange && state.getValue() == State.READY;
    }

    /**
     * Unlike RxAndroidBle, which returns a device for any well-formed MAC address, this stub
     * throws IllegalArgumentException for every address except the vehicle's fixed one.
     */
    @Override
    public RxBleDevice getBleDevice(String address) {
        if (!macAddress.equalsIgnoreCase(address)) {
            throw new IllegalArgumentException("No device " + address + " in range");
        }
        return device;
    }

    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        if (state.getValue() != State.READY) {
            return Observable.error(new BleScanException(BleScanException.BLUETOOTH_DISABLED));
        }
        return Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .filter(tick -> visible() && matches(scanFilters))
                .map(tick -> new ScanResult(device, -60, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES,
                        new Advertisement(), IsConnectable.CONNECTABLE));
    }

    private boolean matches(ScanFilter... scanFilters) {
        if (scanFilters.length == 0) {
            return true;
        }
        for (ScanFilter filter : scanFilters) {
            boolean name = filter.getDeviceName() == null || filter.getDeviceName().equals(bluetoothName);
            boolean service = filter.getServiceUuid() == null || filter.getServiceUuid().getUuid().equals(serviceUuid);
            if (name && service) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Observable<State> observeStateChanges() {
        return state.skip(1).distinctUntilChanged();
    }

    @Override
    public State getState() {
        return state.getValue();
    }

    /**
     * Always empty here, whereas RxAndroidBle returns the adapter's bonded devices.
     */
    @Override
    public Set<RxBleDevice> getBondedDevices() {
        return Collections.emptySet();
    }

    @Override
    public Set<RxBleDevice> getConnectedPeripherals() {
        return device.connection != null ? Collections.singleton(device) : Collections.emptySet();
    }

    /**
     * Throws here, while RxAndroidBle still offers this deprecated scan.
     */
    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        throw new UnsupportedOperationException("Legacy scan is not offered by the stand-in");
    }

    @Override
    public BackgroundScanner getBackgroundScanner() {
        throw new UnsupportedOperationException("Background scans are not offered by the stand-in");
    }

    /**
     * Always true in this stub, whereas RxAndroidBle checks the app's granted runtime permissions.
     */
    @Override
    public boolean isScanRuntimePermissionGranted() {
        return true;
    }

    @Override
    public boolean isConnectRuntimePermissionGranted() {
        return true;
    }

    /**
     * Empty here, while RxAndroidBle lists the permissions that fit the Android version.
     */
    @Override
    public String[] getRecommendedScanRuntimePermissions() {
        return new String[0];
    }

    @Override
    public String[] getRecommendedConnectRuntimePermissions() {
        return new String[0];
    }

    /** What the vehicle advertises: flags, its name and its service UUID. */
    private final class Advertisement implements ScanRecord {

        @Override
        public int getAdvertiseFlags() {
            return 0x06;
        }

        @Override
        public List<ParcelUuid> getServiceUuids() {
            return serviceUuid == null ? Collections.emptyList() : Collections.singletonList(new ParcelUuid(serviceUuid));
        }

        @Override
        public List<ParcelUuid> getServiceSolicitationUuids() {
            return Collections.emptyList();
        }

        @Override
        public SparseArray<byte[]> getManufacturerSpecificData() {
            return new SparseArray<>();
        }

        @Override
        public byte[] getManufacturerSpecificData(int manufacturerId) {
            return null;
        }

        @Override
        public Map<ParcelUuid, byte[]> getServiceData() {
            return Collections.emptyMap();
        }

        @Override
        public byte[] getServiceData(ParcelUuid serviceDataUuid) {
            return null;
        }

        @Override
        public int getTxPowerLevel() {
            return Integer.MIN_VALUE;
        }

        @Override
        public String getDeviceName() {
            return bluetoothName;
        }

        /**
         * RxAndroidBle returns the raw advertisement bytes; this stub returns only the UTF-8 bytes
         * of the name.
         */
        @Override
        public byte[] getBytes() {
            return bluetoothName.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The vehicle as a device the phone connects to; one connection at a time. */
    private final class VehicleDevice implements RxBleDevice {

        private final BehaviorSubject<RxBleConnection.RxBleConnectionState> connectionState =
                BehaviorSubject.createDefault(RxBleConnection.RxBleConnectionState.DISCONNECTED);
        private volatile VehicleConnection connection;

        @Override
        public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
            return Observable.<RxBleConnection>create(emitter -> {
                if (state.getValue() != State.READY) {
                    emitter.onError(BleDisconnectedException.adapterDisabled(macAddress));
                    return;
                }
                if (!inRange) {
                    emitter.onError(new BleDisconnectedException(macAddress, 133));
                    return;
                }
                synchronized (this) {
                    // A second connection fails with IllegalStateException here, where
                    // RxAndroidBle emits BleAlreadyConnectedException.
                    if (connection != null) {
                        emitter.onError(new IllegalStateException("Already connected to " + macAddress));
                        return;
                    }
                    connectionState.onNext(RxBleConnection.RxBleConnectionState.CONNECTING);
                    connection = new VehicleConnection(emitter::tryOnError);
                    protocol.connected(connection);
                }
                VehicleConnection current = connection;
                emitter.setCancellable(() -> release(current));
                connectionState.onNext(RxBleConnection.RxBleConnectionState.CONNECTED);
                emitter.onNext(current);
            });
        }

        private synchronized void release(VehicleConnection ended) {
            if (connection == ended) {
                connection = null;
                protocol.disconnected();
                connectionState.onNext(RxBleConnection.RxBleConnectionState.DISCONNECTED);
            }
        }

        /** The link is lost: the phone's connection ends with BleDisconnectedException. */
        void drop() {
            VehicleConnection current = connection;
            if (current != null) {
                release(current);
                current.lost.accept(new BleDisconnectedException(macAddress, 8));
            }
        }

        @Override
        public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout operationTimeout) {
            return establishConnection(autoConnect);
        }

        @Override
        public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
            return connectionState.distinctUntilChanged();
        }

        @Override
        public RxBleConnection.RxBleConnectionState getConnectionState() {
            return connectionState.getValue();
        }

        @Override
        public String getName() {
            return bluetoothName;
        }

        @Override
        public String getMacAddress() {
            return macAddress;
        }

        /**
         * Throws here, where RxAndroidBle returns the underlying Android device.
         */
        @Override
        public BluetoothDevice getBluetoothDevice() {
            throw new UnsupportedOperationException("The stand-in has no Android BluetoothDevice");
        }
    }

    /**
     * One connection to the vehicle: writes go to the vehicle's protocol, its notifications come
     * back on the characteristic they belong to. Only the operations the SDK uses are offered.
     */
    final class VehicleConnection implements RxBleConnection {

        private final Map<UUID, PublishSubject<byte[]>> notifications = new ConcurrentHashMap<>();
        private volatile int mtu = GATT_MTU_MINIMUM;
        /** Ends the phone's connection with the error. */
        final Consumer<Throwable> lost;

        VehicleConnection(Consumer<Throwable> lost) {
            this.lost = lost;
        }

        /** Sends a notification on the characteristic, if the phone enabled them. */
        void notify(UUID characteristic, byte[] value) {
            PublishSubject<byte[]> subject = notifications.get(characteristic);
            if (subject != null) {
                subject.onNext(value);
            }
        }

        int getPayloadSize() {
            return mtu - 3;
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(UUID characteristicUuid) {
            if (!protocol.hasCharacteristic(characteristicUuid)) {
                return Observable.error(new IllegalArgumentException("No characteristic " + characteristicUuid));
            }
            return Observable.create(emitter -> {
                PublishSubject<byte[]> subject = PublishSubject.create();
                notifications.put(characteristicUuid, subject);
                emitter.setCancellable(() -> notifications.remove(characteristicUuid, subject));
                emitter.onNext(subject);
            });
        }

        @Override
        public Single<byte[]> writeCharacteristic(UUID characteristicUuid, byte[] data) {
            return Single.fromCallable(() -> {
                if (connection() != this) {
                    throw new BleDisconnectedException(macAddress, 8);
                }
                if (data.length > getPayloadSize()) {
                    throw new IllegalArgumentException("Write of " + data.length + " bytes exceeds the MTU");
                }
                protocol.written(characteristicUuid, data);
                return data;
            });
        }

        /**
         * No negotiation takes place: the value is clamped between GATT_MTU_MINIMUM and MAX_MTU.
         * For example, 512 gives 247 and 10 gives 23, which is a 20-byte write payload.
         */
        @Override
        public Single<Integer> requestMtu(int requested) {
            return Single.fromCallable(() -> {
                mtu = Math.max(GATT_MTU_MINIMUM, Math.min(requested, VehicleProtocol.MAX_MTU));
                return mtu;
            });
        }

        @Override
        public int getMtu() {
            return mtu;
        }

        private VehicleConnection connection() {
            return device.connection;
        }

        @Override
        public Single<RxBleDeviceServices> discoverServices() {
            throw unsupported();
        }

        @Override
        public Single<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) {
            throw unsupported();
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
            throw unsupported();
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(UUID characteristicUuid, NotificationSetupMode setupMode) {
            return setupNotification(characteristicUuid);
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic, NotificationSetupMode setupMode) {
            throw unsupported();
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(UUID characteristicUuid) {
            throw unsupported();
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) {
            throw unsupported();
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(UUID characteristicUuid, NotificationSetupMode setupMode) {
            throw unsupported();
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic, NotificationSetupMode setupMode) {
            throw unsupported();
        }

        @Override
        public Single<BluetoothGattCharacteristic> getCharacteristic(UUID characteristicUuid) {
            throw unsupported();
        }

        @Override
        public Single<byte[]> readCharacteristic(UUID characteristicUuid) {
            throw unsupported();
        }

        @Override
        public Single<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) {
            throw unsupported();
        }

        @Override
        public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
            throw unsupported();
        }

        @Override
        public LongWriteOperationBuilder createNewLongWriteBuilder() {
            throw unsupported();
        }

        @Override
        public Single<byte[]> readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
            throw unsupported();
        }

        @Override
        public Single<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) {
            throw unsupported();
        }

        @Override
        public Completable writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] data) {
            throw unsupported();
        }

        @Override
        public Completable writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
            throw unsupported();
        }

        @Override
        public Completable requestConnectionPriority(int connectionPriority, long delay, TimeUnit timeUnit) {
            throw unsupported();
        }

        @Override
        public Observable<ConnectionParameters> observeConnectionParametersUpdates() {
            throw unsupported();
        }

        /**
         * Always -60 here, whereas RxAndroidBle reads the signal strength of the live link.
         */
        @Override
        public Single<Integer> readRssi() {
            return Single.just(-60);
        }

        @Override
        public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
            throw unsupported();
        }

        @Override
        public <T> Observable<T> queue(RxBleCustomOperation<T> operation, Priority priority) {
            throw unsupported();
        }

        /**
         * Each unsupported operation throws when it is called instead of returning a failing Rx
         * type, while RxAndroidBle carries these operations out.
         */
        private UnsupportedOperationException unsupported() {
            return new UnsupportedOperationException("Not offered by the vehicle stand-in");
        }
    }
}
