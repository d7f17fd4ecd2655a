/*
 * Turns the BLE client's stream of state changes into a stream of the library's public
 * BluetoothState values, for use while the SDK session is open. buildFlowable checks the session
 * once, when the stream is built, then maps each emitted state one to one onto the BluetoothState
 * constant of the same name. Of the constructor arguments, the TaskExecutor goes to the superclass
 * and the session manager and BLE client are kept.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.manager.SessionManager;

import io.reactivex.Flowable;

import javax.inject.Inject;

/**
 * Takes no real parameters: buildFlowable ignores the Object argument, so callers may pass
 * anything, including null.
 */
public class BluetoothStateChangedUseCase extends UseCase<BluetoothState, Object> {
    private final SessionManager sessionManager;
    private final KaasBleClient bleClient;

    @Inject
    public BluetoothStateChangedUseCase(
            TaskExecutor taskExecutor,
            KaasConfig appConfig,
            SessionManager sessionManager,
            KaasBleClient bleClient) {
        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<BluetoothState> buildFlowable(Object params) {
        // The session is read once, when the Flowable is built, and the check is not repeated per
        // emission; a closed session gives a stream that fails at once with SessionClosedException
        // instead of throwing from buildFlowable.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        return bleClient.observeStateChanges()
                .map(state -> {
                    // Each case maps to the BluetoothState constant of the same name; for example,
                    // READY from the client becomes BluetoothState.READY.
                    switch (state) {
                        case BLUETOOTH_NOT_AVAILABLE:
                            return BluetoothState.BLUETOOTH_NOT_AVAILABLE;
                        case LOCATION_PERMISSION_NOT_GRANTED:
                            return BluetoothState.LOCATION_PERMISSION_NOT_GRANTED;
                        case BLUETOOTH_NOT_ENABLED:
                            return BluetoothState.BLUETOOTH_NOT_ENABLED;
                        case LOCATION_SERVICES_NOT_ENABLED:
                            return BluetoothState.LOCATION_SERVICES_NOT_ENABLED;
                        case READY:
                            return BluetoothState.READY;
                        // A client state with no case here throws UnsupportedOperationException
                        // inside map, which RxJava delivers as onError, ending the stream.
                        default:
                            throw new UnsupportedOperationException(String.format("State %s not handled", state));
                    }
                });
    }

    @Override
    protected final String getName() {
        return "BluetoothStateChanged";
    }
}
