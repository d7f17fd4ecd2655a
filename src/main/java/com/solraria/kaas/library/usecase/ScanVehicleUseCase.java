/*
 * Scans for the Bluetooth device named by the selected virtual key and reports whether it was seen
 * within a time limit given by the caller. After the session check, the key is loaded and its
 * Bluetooth name is scanned for. The first scan result maps to VISIBLE, and a timeout maps to
 * NOT_VISIBLE. Scan-throttle errors are rewrapped in a dedicated exception and other errors pass
 * through unchanged. A successful result logs the time elapsed since subscription.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.exception.KaaSBleAndroidNTooOftenScanException;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.manager.SessionManager;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class ScanVehicleUseCase extends UseCase<ScanResult, ScanVehicleUseCase.Params> {
    private final SelectedVirtualKeyLoader selectedVirtualKeyLoader;
    private final SessionManager sessionManager;
    private final KaasBleClient bleClient;

    @Inject
    public ScanVehicleUseCase(
            TaskExecutor taskExecutor,
            KaasConfig appConfig,
            SessionManager sessionManager,
            KaasBleClient bleClient,
            SelectedVirtualKeyLoader selectedVirtualKeyLoader) {
        super(taskExecutor);
        this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
        this.sessionManager = sessionManager;
        this.bleClient = bleClient;
    }

    @Override
    public final Single<ScanResult> buildSingle(Params params) {
        // Checked once, when the Single is built; a closed session gives a Single that fails with
        // SessionClosedException.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // An AtomicReference lets the lambdas below write and read the start time, since they can
        // only capture effectively final locals; it is created per buildSingle call, so each built
        // Single has its own, shared by all subscriptions to it.
        final AtomicReference<DateTime> startTime = new AtomicReference<>();

        // doOnSubscribe and doOnSuccess sit on the outer chain, so the logged interval covers both
        // loading the key and the scan; it is logged for NOT_VISIBLE as well as VISIBLE, but never
        // on error. Any scan result counts as VISIBLE, and its content is not inspected.
        return selectedVirtualKeyLoader.loadSelected()
                .flatMap((Function<VirtualKeyPrivate, SingleSource<ScanResult>>) virtualKey ->
                        bleClient.scanKaasDevice(virtualKey.getBluetoothName())
                                .timeout(params.timeout, params.timeUnit)
                                .map(bleScanResult -> ScanResult.VISIBLE)
                                .onErrorResumeNext(throwable -> {
                                    // The timeout covers only the scan, not loading the key; with
                                    // Params.of(10, SECONDS) and no result within ten seconds,
                                    // RxJava's timeout signals TimeoutException, which becomes a
                                    // successful NOT_VISIBLE. Errors from loading the key never
                                    // reach this handler because it sits on the inner scan chain.
                                    if (throwable instanceof TimeoutException) {
                                        return Single.just(ScanResult.NOT_VISIBLE);
                                    } else if (throwable instanceof BleScanException) {
                                        // Only the throttle reason is rewrapped; a
                                        // BleScanException with any other reason falls through to
                                        // the generic branch unchanged.
                                        BleScanException bleScanException = (BleScanException) throwable;
                                        // reason reported when the system throttles too frequent scans
                                        if (bleScanException.getReason() == BleScanException.UNDOCUMENTED_SCAN_THROTTLE) {

                                            // The original exception is kept as the cause of the
                                            // new one.
                                            return Single.error(new KaaSBleAndroidNTooOftenScanException(throwable));
                                        }
                                    }
                                    return Single.error(throwable);
                                })
                )

                .doOnSubscribe(disposable -> startTime.set(new DateTime()))
                .doOnSuccess(scanResult -> Plop.d(
                        "[SPEED] [SCAN VEHICLE] [%s]",
                        Utils.parseToIntervalTime(
                                startTime.get(), new DateTime()
                        )
                ));
    }

    @Override
    protected final String getName() {
        return "ScanVehicle";
    }

    /**
     * timeout is read in timeUnit, so of(5, SECONDS) waits five seconds.
     */
    public static final class Params {
        private final long timeout;
        private final TimeUnit timeUnit;

        private Params(long timeout, TimeUnit timeUnit) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
        }

        /**
         * No validation: both values reach RxJava's timeout unchanged.
         */
        public static ScanVehicleUseCase.Params of(long timeout, TimeUnit timeUnit) {
            return new ScanVehicleUseCase.Params(timeout, timeUnit);
        }

        @Override
        public final String toString() {
            return "Params{"
                    + "timeout=" + timeout
                    + ", timeUnit=" + timeUnit
                    + '}';
        }
    }
}
