package com.solraria.kaas.ble;

import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * One KaaS device (vehicle). It owns its connection: establishConnection connects, sets up the
 * device's services and authenticates, and the connection then stays until disconnect() or until
 * the link is lost, whoever still listens.
 */
public class KaasDevice {

    public enum Type {
        Rabbit,
        RemoteCloudKeyGenTwo,
        Other
    }

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        DISCONNECTING;

        public boolean isConnected() {
            return this == CONNECTED;
        }
    }

    private final RxBleDevice rxBleDevice;
    private final Type type;
    private final KaasBleClient connectionListener;
    private final BehaviorSubject<ConnectionState> connectionState = BehaviorSubject.createDefault(ConnectionState.DISCONNECTED);

    /**
     * The running attempt or connection, relayed through connectionSubject. Both are null while
     * disconnected.
     */
    private BehaviorSubject<KaasBleConnection> connectionSubject;
    private Disposable connectionDisposable;
    private KaasBleConnection kaasBleConnection;
    private AuthenticationController authenticationController;

    public KaasDevice(RxBleDevice rxBleDevice, Type type, KaasBleClient connectionListener) {
        this.rxBleDevice = rxBleDevice;
        this.type = type;
        this.connectionListener = connectionListener;
    }

    public ConnectionState getConnectionState() {
        return connectionState.getValue();
    }

    /**
     * Emits each change of the connection state, not the current one.
     */
    public Flowable<ConnectionState> observeConnectionStateChanges() {
        return connectionState.skip(1).distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * The authenticated connection, or null while not connected.
     */
    public KaasBleConnection getKaasBleConnection() {
        return kaasBleConnection;
    }

    /**
     * Connects and authenticates with the config's controller, then emits the connection. A call
     * while an attempt runs or a connection stands joins it. Cancelling before the connection is
     * authenticated aborts the attempt; once connected, only disconnect() or a lost link ends it.
     */
    public synchronized Flowable<KaasBleConnection> establishConnection(KaasDeviceConfig config) {
        BehaviorSubject<KaasBleConnection> subject = connectionSubject;
        if (subject == null) {
            subject = BehaviorSubject.create();
            connectionSubject = subject;
            BehaviorSubject<KaasBleConnection> attempt = subject;
            authenticationController = config.getAuthenticationController();
            setState(ConnectionState.CONNECTING);
            connectionDisposable = rxBleDevice.establishConnection(false)
                    .flatMapSingle(rxBleConnection -> rxBleConnection.requestMtu(config.getMtu())
                            .flatMap(mtu -> {
                                KaasBleConnection connection = type == Type.RemoteCloudKeyGenTwo
                                        ? new RckTwoBleConnection(rxBleConnection, mtu)
                                        : new RabbitBleConnection(rxBleConnection, mtu);
                                return connection.open()
                                        .andThen(Single.defer(() -> config.getAuthenticationController().authenticate(connection)))
                                        .map(state -> {
                                            if (!state.isSuccessful()) {
                                                throw new BleAuthenticationException("Authentication ended with " + state);
                                            }
                                            return connection;
                                        })
                                        // Until authenticated, the services belong to the attempt.
                                        .doOnError(throwable -> connection.close())
                                        .doOnDispose(connection::close);
                            }))
                    .subscribe(connection -> onConnected(attempt, connection),
                            throwable -> onConnectionEnded(attempt, throwable));
        }
        BehaviorSubject<KaasBleConnection> current = subject;
        return current.toFlowable(BackpressureStrategy.LATEST)
                .doOnCancel(() -> {
                    if (current == connectionSubject && !getConnectionState().isConnected()) {
                        disconnect();
                    }
                });
    }

    /**
     * Ends the connection or the running attempt. It does nothing while disconnected.
     */
    public synchronized void disconnect() {
        if (connectionSubject == null) {
            return;
        }
        Plop.d("Disconnecting from %s", rxBleDevice.getName());
        setState(ConnectionState.DISCONNECTING);
        BehaviorSubject<KaasBleConnection> subject = connectionSubject;
        Disposable link = connectionDisposable;
        release();
        if (link != null) {
            link.dispose();
        }
        subject.onComplete();
    }

    private synchronized void onConnected(BehaviorSubject<KaasBleConnection> subject, KaasBleConnection connection) {
        kaasBleConnection = connection;
        setState(ConnectionState.CONNECTED);
        subject.onNext(connection);
    }

    private synchronized void onConnectionEnded(BehaviorSubject<KaasBleConnection> subject, Throwable throwable) {
        Plop.w("Connection to %s ended: %s", rxBleDevice.getName(), throwable.getClass().getSimpleName());
        if (subject == connectionSubject) {
            release();
        }
        subject.onError(throwable);
    }

    /**
     * Revokes the authentication first, so that ending it may still use the link, then closes the services
     * and reports DISCONNECTED.
     */
    private void release() {
        if (authenticationController != null) {
            authenticationController.revoke();
            authenticationController = null;
        }
        if (kaasBleConnection != null) {
            kaasBleConnection.close();
            kaasBleConnection = null;
        }
        connectionSubject = null;
        connectionDisposable = null;
        setState(ConnectionState.DISCONNECTED);
    }

    private void setState(ConnectionState state) {
        connectionState.onNext(state);
        if (connectionListener != null) {
            connectionListener.onDeviceConnectionChanged(rxBleDevice, RxBleConnection.RxBleConnectionState.valueOf(state.name()));
        }
    }
}
