/*
 * Streams the BLE connection state of the selected virtual key's device as BleConnectionState
 * values: first the current state, then every change. The device is taken from the BLE client when
 * it is already known, otherwise it is found by a scan first. Each KaasDevice state is converted
 * to the public enum by name.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.manager.SessionManager;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class ConnectionStateChangedUseCase extends UseCase<BleConnectionState, Object> {

    private final SessionManager sessionManager;
    private final SelectedVirtualKeyLoader virtualKeyProvider;
    private final KaasBleClient bleClient;

    @Inject
    public ConnectionStateChangedUseCase(TaskExecutor taskExecutor,
                                  KaasConfig kaasConfig,
                                  SessionManager sessionManager,
                                  SelectedVirtualKeyLoader virtualKeyProvider,
                                  KaasBleClient bleClient) {

        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.virtualKeyProvider = virtualKeyProvider;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<BleConnectionState> buildFlowable(Object o) {

        // Fails before loading the key, so nothing is scanned or observed while the session is
        // closed.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // valueOf by name needs BleConnectionState to declare a constant for every
        // KaasDevice.ConnectionState name; a missing one throws IllegalArgumentException and ends
        // the stream.
        return virtualKeyProvider.loadSelected()
                .toFlowable()
                .flatMap(new Function<VirtualKeyPrivate, Flowable<KaasDevice.ConnectionState>>() {
                    @Override
                    public Flowable<KaasDevice.ConnectionState> apply(VirtualKeyPrivate virtualKey) {

                        // Null here means the client has not met this device yet, which selects
                        // the scan branch.
                        KaasDevice kaasDevice = bleClient.getKaasDevice(virtualKey.getBluetoothName());

                        // device not known yet: scan for it first
                        if (kaasDevice == null) {
                            // startWith makes the subscriber receive the current state right after
                            // the scan, before any change event arrives.
                            return bleClient.scanKaasDevice(virtualKey.getBluetoothName())
                                    .toFlowable()
                                    .map(KaasScanResult::getKaasDevice)
                                    .flatMap(device -> device.observeConnectionStateChanges()
                                            .startWith(device.getConnectionState()));
                        } else {
                            return kaasDevice.observeConnectionStateChanges()
                                    .startWith(kaasDevice.getConnectionState());
                        }
                    }
                })
                .map(connectionState -> BleConnectionState.valueOf(connectionState.name()));
    }

    @Override
    protected final String getName() {
        return "ConnectionStateChangedUseCase";
    }
}
