/*
 * Runs a TLS session inside RxSecurityCore and routes its ciphered traffic through a
 * RoutingController. openSession bridges the controller to the core, closes any previous core
 * session, then opens a new one under a timeout and a configurable retry policy. An unsuccessful
 * handshake is returned as a value, while other failures surface as errors. The bridge lives in a
 * CompositeDisposable shared by openSession, updateRoutingController and closeSession, and all
 * bridge work runs on one single-threaded scheduler.
 */
package com.solraria.kaas.security.provider.tls;

import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.core.TlsHandshakeResult;
import com.solraria.kaas.security.core.TlsStatus;
import com.solraria.kaas.security.core.WriteDataResult;
import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.security.routing.RoutingController;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public class TlsClientImpl implements TlsClient {

    /**
     * Defaults: a 5-second handshake timeout, no retries and no delay between attempts.
     */
    private int handshakeTimeoutValue = 5;
    private TimeUnit handshakeTimeoutUnit = TimeUnit.SECONDS;
    private int tlsHandshakeRetryNumber = 0;
    private int tlsHandshakeRetryDelayValue = 0;
    private TimeUnit tlsHandshakeRetryDelayUnit = TimeUnit.MILLISECONDS;
    private final RxSecurityCore rxSecurityCore;
    private final Scheduler scheduler;
    private CompositeDisposable compositeDisposable;

    @Inject
    public TlsClientImpl(RxSecurityCore rxSecurityCore) {
        this.rxSecurityCore = rxSecurityCore;
        this.scheduler = Schedulers.single();
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setHandshakeTimeout(int value, TimeUnit unit) {
        // Zero and negative values are rejected; the unit itself is not checked.
        if (value <= 0) {
            throw new IllegalArgumentException("TLS handshake timeout value invalid");
        }

        handshakeTimeoutValue = value;
        handshakeTimeoutUnit = unit;
    }

    @Override
    public void setTlsHandshakeRetryStrategy(int retry, int retryDelayValue, TimeUnit retryDelayUnit) {
        // retry is the number of extra attempts after the first one, so 0 means a single attempt.
        if (retry < 0) {
            throw new IllegalArgumentException("TLS handshake retry number invalid, min 0.");
        }

        tlsHandshakeRetryNumber = retry;
        tlsHandshakeRetryDelayValue = retryDelayValue;
        tlsHandshakeRetryDelayUnit = retryDelayUnit;
    }

    @Override
    public Single<TlsHandshakeResult> openSession(byte[] privateKey,
                                                  byte[] peerPublicKey,
                                                  RoutingController routingController) {

        // Wires the bridge before the handshake Single is subscribed, because handshake records
        // travel through it.
        subscribeForTlsData(routingController);
        // Closing first resets any stale core session. Because retryWhen sits downstream, every
        // retry repeats both the close and the open, and the timeout covers that whole pair.
        return rxSecurityCore.tlsCloseSession()
                             .flatMap(closeSession -> rxSecurityCore.tlsOpenSession(privateKey, peerPublicKey))
                             .timeout(handshakeTimeoutValue, handshakeTimeoutUnit)
                             .map(tlsHandshakeResult -> {
                                 if (!tlsHandshakeResult.isSuccessful()) {
                                     throw new TlsHandshakeException(tlsHandshakeResult);
                                 }

                                 return tlsHandshakeResult;
                             })
                             .retryWhen(retryWhenNecessary(tlsHandshakeRetryNumber,
                                                           tlsHandshakeRetryDelayValue,
                                                           tlsHandshakeRetryDelayUnit))
                             .onErrorResumeNext(throwable -> {
                                        // After retries run out, a failed handshake is returned as
                                        // a normal unsuccessful result, so callers must check
                                        // isSuccessful. A timeout or any other error still reaches
                                        // the caller as an error.
                                        if (throwable instanceof TlsHandshakeException) {
                                            return Single.just(((TlsHandshakeException) throwable).lastTlsHandshakeResult);
                                        } else {
                                            return Single.error(throwable);
                                        }
                                    });
    }

    @Override
    public void updateRoutingController(RoutingController routingController) {
        // Rebinds ciphered I/O to a new controller without touching the core session state.
        subscribeForTlsData(routingController);
    }

    @Override
    public void closeSession() {
        // Fire-and-forget: the close outcome is only logged, and the bridge is cleared at once
        // without waiting for it.
        rxSecurityCore.tlsCloseSession()
                .subscribe(closed -> Plop.i("TLS session closed"), throwable -> Plop.e(throwable, "TLS session cannot be closed!"));
        compositeDisposable.clear();
    }

    @Override
    public Single<WriteDataResult> writeData(byte[] data) {
        return rxSecurityCore.tlsWriteData(data);
    }

    @Override
    public Flowable<byte[]> readData() {
        return rxSecurityCore.tlsDataReceived();
    }

    @Override
    public Single<TlsStatus> getSessionState() {
        return rxSecurityCore.tlsStatus();
    }

    private void subscribeForTlsData(RoutingController routingController) {
        // Clearing first ensures that only one controller is bridged at a time.
        compositeDisposable.clear();

        // Inbound path: ciphered bytes from the controller are fed into the core. An error ends
        // this subscription until the next openSession or updateRoutingController.
        Disposable disposableInput = routingController.cipheredDataReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .map(CipheredDataContainer::getData)
                .flatMap(data -> rxSecurityCore.tlsIOInput(data).toFlowable())
                .subscribe(tlsIoInputResult -> Plop.i("TLS data received with result %s", tlsIoInputResult.toString()),
                           throwable -> Plop.e(throwable, "TLS data failed to be received!"));

        // Outbound path: ciphered bytes produced by the core are written to the controller.
        Disposable disposableOutput = rxSecurityCore.tlsIOOutput()
                .observeOn(scheduler)
                .flatMap(data -> routingController.writeCipheredData(data).toFlowable())
                .subscribe(tlsWriteDataResponse -> Plop.i("TLS data sent with result %s", tlsWriteDataResponse.getState()),
                           throwable -> Plop.e(throwable, "TLS data failed to be sent!"));

        Disposable tlsStateChangedSub = rxSecurityCore.tlsSessionStatusChanged()
                .observeOn(scheduler)
                .subscribe(tlsSessionStatus -> Plop.d("TLS state changed to %s", tlsSessionStatus.toString()),
                           throwable -> Plop.e(throwable, "TLS state failed!"));

        compositeDisposable.addAll(disposableInput, disposableOutput, tlsStateChangedSub);
    }

    /**
     * Builds the retryWhen handler. Each item emitted by the returned Publisher triggers a
     * resubscription, and an error ends the retries. For example, with retry 2 and a 100 ms delay,
     * three failed handshakes give two resubscriptions, each 100 ms after its failure, and then
     * the third failure is passed on.
     */
    private Function<Flowable<Throwable>, Publisher<?>> retryWhenNecessary(int numberOfRetry, int retryDelayValue, TimeUnit retryDelayUnit) {
        return new Function<Flowable<Throwable>, Publisher<?>>() {
            // Counts retries for a single openSession call, since a new handler is created on
            // every call; it is reset when the limit is reached.
            private int retry = 0;

            @Override
            public Publisher<?> apply(Flowable<Throwable> attempts) throws Exception {
                return attempts
                        .delay(retryDelayValue, retryDelayUnit)
                        .flatMap(throwable -> {
                            // The limit is checked before the error type, so once the limit is
                            // reached every error is passed on. With the default of 0, the first
                            // failure goes straight through.
                            if (retry >= numberOfRetry) {
                                Plop.e("Error during tls handshake and reach maximum retry (%d)", numberOfRetry, throwable);
                                retry = 0;
                                return Flowable.error(throwable);
                            }

                            if (throwable instanceof TlsHandshakeException) {
                                Plop.d("Retry tls handshake after TlsHandshakeException (retry number = %d)", retry);
                                retry++;
                                // The emitted value only signals a retry; its content is ignored.
                                return Flowable.just(((TlsHandshakeException) throwable).lastTlsHandshakeResult);
                            } else if (throwable instanceof TimeoutException) {
                                Plop.d("Retry tls handshake after TimeoutException (retry number = %d)", retry);
                                retry++;
                                return Flowable.just(new TlsHandshakeException());
                            } else {
                                // Errors other than handshake failures and timeouts are never
                                // retried.
                                return Flowable.error(throwable);
                            }
                        });
            }
        };
    }

    private class TlsHandshakeException extends RuntimeException {
        /**
         * Null when built with the no-argument constructor, which is only used as a retry signal
         * and never thrown.
         */
        TlsHandshakeResult lastTlsHandshakeResult;

        public TlsHandshakeException() {
            super();
        }

        public TlsHandshakeException(TlsHandshakeResult lastTlsHandshakeResult) {
            super();
            this.lastTlsHandshakeResult = lastTlsHandshakeResult;
        }
    }
}
