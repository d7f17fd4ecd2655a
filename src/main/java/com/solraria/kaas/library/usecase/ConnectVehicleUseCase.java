/*
 * Turns each call into one BLE connection attempt for the selected virtual key. The key is loaded
 * on the task executor and its device is found by a scan on its Bluetooth name. An existing
 * connection is reused; otherwise a new one is opened with an authenticator chosen by module type,
 * and any failure is mapped to a KaaS exception. The pipeline is subscribed inside buildFlowable
 * itself and pushes into a BehaviorSubject, so the caller observes an attempt that is already
 * running. connectionDisposable and deviceFound are per-instance state, and buildFlowable disposes
 * the previous attempt before storing the new one.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.KaasDeviceConfig;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.exception.KaaSBleAndroidNTooOftenScanException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleConnectionTimeoutException;
import com.solraria.kaas.library.exception.ble.KaaSBleDisconnectedException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.exception.ble.KaaSBleScanDeviceNotFoundException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.authentication.RabbitAuthenticator;
import com.solraria.kaas.library.internal.authentication.RckTwoAuthenticator;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizerImpl;
import com.solraria.kaas.library.preferences.KeyMarkStore;
import com.solraria.kaas.library.manager.SessionManager;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

/**
 * Scans for the vehicle named by the virtual key, connects and authenticates, and emits
 * ConnectionResult.SUCCESSFUL. Only one attempt runs per instance, because each new call cancels
 * the previous one first, which then ends with a KaaSBleException.
 */
public class ConnectVehicleUseCase extends UseCase<ConnectionResult, ConnectVehicleUseCase.Params> {

    /**
     * Subscription of the attempt currently running, replaced on every buildFlowable call;
     * disposing it fires that attempt's doOnCancel, which fails its subject.
     */
    private Disposable connectionDisposable;
    /**
     * Reset when a scan is subscribed and set when the scan succeeds. It is volatile because those
     * callbacks run on executor threads while the error handler reads it. Its value decides
     * whether a TimeoutException is reported as a connection timeout or as device not found.
     */
    private volatile boolean deviceFound = false;

    private final TaskExecutor taskExecutor;
    private final SelectedVirtualKeyLoader virtualKeyProvider;
    private final TimeSynchronizerImpl timeSynchronizer;
    private final SessionManager sessionManager;
    private final KaasBleClient bleClient;
    private final VirtualKeyRepository virtualKeyRepository;
    private final SecurityController securityController;
    private final EcuMessageSender ecuMessageSender;
    private final EcuCommandForwarder ecuCommandForwarder;

    private final AuthenticationController authenticationController;

    private final KeyMarkStore keyMarkManager;

    @Inject
    public ConnectVehicleUseCase(TaskExecutor taskExecutor,
                   KaasConfig kaasConfig,
                   SessionManager sessionManager,
                   KaasBleClient bleClient,
                   VirtualKeyRepository virtualKeyRepository,
                   SelectedVirtualKeyLoader virtualKeyProvider,
                   TimeSynchronizerImpl timeSynchronizer,
                   SecurityController securityController,
                   EcuMessageSender ecuMessageSender,
                   EcuCommandForwarder ecuCommandForwarder,
                   KeyMarkStore keyMarkManager) {

        super(taskExecutor);

        this.taskExecutor = taskExecutor;
        this.virtualKeyProvider = virtualKeyProvider;
        this.timeSynchronizer = timeSynchronizer;
        this.sessionManager = sessionManager;
        this.bleClient = bleClient;
        this.virtualKeyRepository = virtualKeyRepository;
        this.securityController = securityController;
        this.ecuMessageSender = ecuMessageSender;
        this.ecuCommandForwarder = ecuCommandForwarder;

        this.authenticationController = null;

        this.keyMarkManager = keyMarkManager;
    }

    @Override
    public final Flowable<ConnectionResult> buildFlowable(final Params connectParams) {

        // The session check comes before disposeOnFailure, so a call made while the session is
        // closed returns this error and leaves any running attempt untouched.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Set when the whole chain is subscribed and read on each result to log total connection
        // time.
        AtomicReference<DateTime> startTime = new AtomicReference<>();

        // Interrupt running operation if needed
        disposeOnFailure();

        // Bridges the eagerly subscribed pipeline to the caller. A subscriber that arrives late
        // still receives the latest result if the stream has not completed, or the error if it has
        // failed.
        BehaviorSubject<ConnectionResult> connectSubject = BehaviorSubject.create();

        // subscribeOn places key loading and the scan subscription on the task executor, not on
        // the thread that called buildFlowable.
        connectionDisposable = virtualKeyProvider.loadSelected()
                .subscribeOn(Schedulers.from(taskExecutor))
                .toFlowable()
                .flatMap(new Function<VirtualKeyPrivate, Publisher<ConnectionResult>>() {
                    @Override
                    public Publisher<ConnectionResult> apply(VirtualKeyPrivate virtualKey) {

                        // Per-key timer used only to log how long the scan took.
                        AtomicReference<DateTime> scanTime = new AtomicReference<>();

                        // The timeout below covers scan and connection together up to the first
                        // result; Flowable.never disables it afterwards. Example: with timeout 10
                        // s, a scan that succeeds at 4 s sets deviceFound, and no result by 10 s
                        // gives a TimeoutException, which becomes
                        // KaaSBleConnectionTimeoutException(10). If the scan had not succeeded by
                        // then, the error would be KaaSBleScanDeviceNotFoundException.
                        return bleClient.scanKaasDevice(virtualKey.getBluetoothName())
                                .doOnSubscribe(disposable -> {
                                    deviceFound = false;
                                    scanTime.set(new DateTime());
                                })
                                .doOnSuccess(kaasScanResult -> {
                                    deviceFound = true;
                                    Plop.d("[SPEED] [SCAN VEHICLE BEFORE CONNECTION] [%s]",
                                            Utils.parseToIntervalTime(scanTime.get(),
                                                    new DateTime()));
                                })
                                .doOnError(throwable -> Plop.e("ConnectVehicleUseCase::scanKaaSDevice " + throwable.getClass().getSimpleName()))
                                .toFlowable()
                                .flatMap(new Function<KaasScanResult, Publisher<? extends ConnectionResult>>() {
                                    @Override
                                    public Publisher<? extends ConnectionResult> apply(KaasScanResult kaasScanResult) {

                                        KaasDevice kaasDevice = kaasScanResult.getKaasDevice();
                                        // An already connected device yields SUCCESSFUL at once,
                                        // without building a config or authenticating again.
                                        if (kaasDevice.getConnectionState().isConnected()) {
                                            return Flowable.just(ConnectionResult.SUCCESSFUL); // continue with existing connection
                                        }

                                        boolean skipTimeSync = connectParams.disableDeviceTimeSynchronization;

                                        if (authenticationController != null) {
                                            virtualKey.getSharedDeviceModuleType();
                                            new KaasDeviceConfig.Builder(authenticationController, 244).build();
                                        }

                                        // RCK_2 keys get RckTwoAuthenticator. Every other module
                                        // type, RABBIT included, gets RabbitAuthenticator, which
                                        // is the only one that receives the time-sync flag.
                                        KaasDeviceConfig kaasDeviceConfig = virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2
                                                ?
                                                new KaasDeviceConfig
                                                        .Builder(new RckTwoAuthenticator(ecuMessageSender, ecuCommandForwarder, timeSynchronizer, securityController, virtualKeyRepository, keyMarkManager, virtualKey), 244)
                                                        .build()
                                                :
                                                new KaasDeviceConfig
                                                        .Builder(new RabbitAuthenticator(ecuMessageSender, ecuCommandForwarder, timeSynchronizer, securityController, virtualKeyRepository, keyMarkManager, virtualKey, skipTimeSync), 244)
                                                        .build();

                                        // Each connection the device emits maps to SUCCESSFUL;
                                        // errors are logged here and then pass through the timeout
                                        // to handleBleConnectionException.
                                        return kaasDevice.establishConnection(kaasDeviceConfig)
                                                .map(deviceConnection -> ConnectionResult.SUCCESSFUL)
                                                .doOnError(throwable -> Plop.e("ConnectVehicleUseCase::connectKaaSDevice *_* " + throwable.getClass().getSimpleName()));
                                    }
                                })
                                .timeout(Flowable.timer(connectParams.timeout, connectParams.timeUnit),
                                        connectionResult -> Flowable.never())
                                .onErrorResumeNext((Throwable throwable) -> handleBleConnectionException(connectParams, throwable, deviceFound));
                    }

                })
                .doOnSubscribe(subscription -> {
                    // Marks the start of the whole attempt, including key loading, for the
                    // COMPLETE CONNECTION log.
                    startTime.set(new DateTime());
                })
                .doOnNext(connectionResult -> Plop.d("[SPEED] [COMPLETE CONNECTION] [%s]",
                        Utils.parseToIntervalTime(startTime.get(), new DateTime())))
                .doOnCancel(() -> connectSubject.onError(new KaaSBleException("Connection attempt cancelled by a new one")))
                .subscribe(connectSubject::onNext, connectSubject::onError, connectSubject::onComplete);

        // hide() stops callers from casting back to the subject. LATEST keeps only the newest
        // result for a slow consumer. doFinally cancels this attempt when the caller cancels or
        // the stream ends, and not the next one that the caller may already have started.
        Disposable attempt = connectionDisposable;
        return connectSubject.hide()
                .toFlowable(BackpressureStrategy.LATEST)
                .doFinally(attempt::dispose);
    }

    /**
     * Maps a low-level failure to the exception the caller sees, checking the types in a fixed
     * order. Authentication, scan-throttle and disconnect failures get their own KaaS types, other
     * scan failures and any other error are wrapped in KaaSBleException with the cause, and a
     * timeout is split by deviceFound. deviceFound is passed as read at the moment the error
     * arrives.
     */
    private Flowable<ConnectionResult> handleBleConnectionException(Params connectParams,
                                                                    Throwable throwable,
                                                                    boolean deviceFound) {
        if (throwable instanceof BleAuthenticationException) {
            // The Callable form builds a fresh exception for each subscriber rather than sharing
            // one instance.
            return Flowable.error(KaaSBleAuthenticationException::new);
        }
        if (throwable instanceof BleScanException) {
            // Only the scan-throttling reason gets its own type; every other scan reason falls
            // through to the generic wrapper below.
            if (((BleScanException) throwable).getReason() == BleScanException.UNDOCUMENTED_SCAN_THROTTLE) {
                Plop.e("ConnectVehicleUseCase::handleBleConnectionException KaaSBleAndroidNTooOftenScanException");
                return Flowable.error(KaaSBleAndroidNTooOftenScanException::new);
            }
            return Flowable.error(new KaaSBleException(throwable));
        }
        if (throwable instanceof BleDisconnectedException) {
            return Flowable.error(KaaSBleDisconnectedException::new);
        }
        if (throwable instanceof TimeoutException) {
            // the scan succeeded, so the timeout happened while connecting
            if (deviceFound) {
                return Flowable.error(new KaaSBleConnectionTimeoutException(connectParams.timeout));
            }
            return Flowable.error(KaaSBleScanDeviceNotFoundException::new);
        }
        // Fallback for any other error, including failures thrown while building the authenticator
        // config, with the original kept as the cause.
        return Flowable.error(new KaaSBleException(throwable));
    }

    /**
     * Ends the previous attempt only if it is still live; one that already completed or failed is
     * left alone and simply overwritten by the next subscription.
     */
    private void disposeOnFailure() {
        if (connectionDisposable != null && !connectionDisposable.isDisposed()) {
            Plop.d("Connection is being disposed");
            connectionDisposable.dispose();
            connectionDisposable = null;
        }
    }

    @Override
    protected final String getName() {
        return "ConnectVehicleUseCase";
    }

    /**
     * Timeout, time unit and time-sync flag for one attempt, created only through Builder.
     */
    public static final class Params {
        private final long timeout;
        private final TimeUnit timeUnit;
        private final boolean disableDeviceTimeSynchronization;

        private Params(long timeout, TimeUnit timeUnit, boolean disableDeviceTimeSynchronization) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
            this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "timeout=" + timeout +
                    ", timeUnit=" + timeUnit +
                    ", disableDeviceTimeSynchronization=" + disableDeviceTimeSynchronization +
                    '}';
        }

        /**
         * Fields start at 0, null and false, and build() does no checks. The timeout and unit go
         * straight to Flowable.timer, so timeout() should be called before build().
         */
        public static final class Builder {

            private boolean disableDeviceTimeSynchronization;
            private TimeUnit timeUnit;
            private long timeout;

            /**
             * Limit for getting the first result, counted from subscription through key loading,
             * scan and connection.
             */
            public Builder timeout(final long timeout,
                                   final TimeUnit timeUnit) {
                this.timeout = timeout;
                this.timeUnit = timeUnit;
                return this;
            }

            /**
             * True makes RabbitAuthenticator skip device time synchronization; the RCK_2 path
             * ignores the flag.
             */
            public Builder autoSelect(boolean disableDeviceTimeSynchronization) {
                this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
                return this;
            }

            public Params build() {
                return new Params(timeout, timeUnit, disableDeviceTimeSynchronization);
            }

        }
    }
}
