/*
 * Runs a TLS session on RxSecurityCore while its ciphered bytes travel through a
 * RoutingController. Both handshake and connect call subscribe, which replaces any earlier relays
 * with three new ones: ciphered data from the relay goes into the core, ciphered output from the
 * core goes to the relay, and state changes are logged. handshake then closes and reopens the core
 * session under a timeout and hands failures to a TlsRetryHandler built from the current retry
 * settings. send, receive and getState call the core directly.
 */
package com.solraria.kaas.core.security.session.tls;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.core.TlsHandshakeResult;
import com.solraria.kaas.security.core.WriteDataResult;
import com.solraria.kaas.security.core.TlsStatus;
import com.solraria.kaas.security.routing.RoutingController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * This class is the default implementation of the TlsSession interface.
 * Using this class the user can perform a TLS handshake and relay the
 * TLS data through a RelayClientConnection.
 */
public final class TlsClient implements TlsSession {

    private final RxSecurityCore connection;
    private final Scheduler scheduler;
    private CompositeDisposable disposables;
    /**
     * Defaults are a 5 second handshake timeout, no retries (maxRetries 0 means a single attempt)
     * and no delay between attempts.
     */
    private int handshakeTimeout = 5;
    private TimeUnit handshakeTimeoutUnit = TimeUnit.SECONDS;
    private int maxRetries = 0;
    private int retryDelay = 0;
    private TimeUnit retryDelayUnit = TimeUnit.MILLISECONDS;

    @Inject
    public TlsClient(RxSecurityCore connection) {
        this.connection = connection;
        scheduler = Schedulers.single();
        disposables = new CompositeDisposable();
    }

    @Override
    public final void setHandshakeTimeout(int handshakeTimeout, TimeUnit unit) {
        // Only the value is checked; the unit is stored as given.
        if (handshakeTimeout <= 0) {
            throw new IllegalArgumentException("TLS handshake timeout value invalid");
        }
        this.handshakeTimeout = handshakeTimeout;
        this.handshakeTimeoutUnit = unit;
    }

    @Override
    public final void setRetryPolicy(int maxRetries, int retryDelay, TimeUnit unit) {
        // retryDelay and its unit are stored without any check.
        if (maxRetries < 0) throw new IllegalArgumentException("TLS handshake retry number invalid, min 0.");

        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        retryDelayUnit = unit;
    }

    /**
     * The timeout comes after the flatMap, so it bounds closing the old session and opening the
     * new one together. The settings are read when this method runs, so setter calls affect later
     * handshakes only. Each call also builds a new TlsRetryHandler, so its retry count starts at
     * zero.
     */
    @Override
    public final Single<TlsHandshakeResult> handshake(byte[] certificate, byte[] privateKeyPass, RoutingController relayClient) {
        subscribe(relayClient);
        // Any previous session is closed before the new handshake starts
        return connection.tlsCloseSession()
                .flatMap(isClosed -> connection.tlsOpenSession(certificate, privateKeyPass))
                .timeout(handshakeTimeout, handshakeTimeoutUnit)
                .map(result -> {
                    // An unsuccessful result becomes an error so that retryWhen sees it and can
                    // retry.
                    if (!result.isSuccessful()) throw new TlsHandshakeException(result);
                    return result;
                })
                .retryWhen(new TlsRetryHandler(this, retryDelay, retryDelayUnit, maxRetries))
                .onErrorResumeNext(t -> {
                    // Once retries are spent, a final TlsHandshakeException is turned back into
                    // its result, so a rejected handshake completes normally with that
                    // unsuccessful result. A timeout or any other error still reaches the caller
                    // as an error. For example, with maxRetries 0 a failed result is returned as a
                    // value after the retry delay, while a timeout fails the Single.
                    if (t instanceof TlsHandshakeException) return Single.just(((TlsHandshakeException) t).result);
                    return Single.error(t);
                });
    }

    @Override
    public final void connect(RoutingController relayClient) {
        // Only wires the relays; no session is opened or closed here.
        subscribe(relayClient);
    }

    @Override
    public final void close() {
        // Fire-and-forget: this subscription is not kept in disposables, and the clear below does
        // not wait for it.
        connection.tlsCloseSession().subscribe(
                isClosed -> Plop.i("TLS session closed"),
                e -> Plop.e(e, "TLS session cannot be closed!")
        );
        disposables.clear();
    }

    @Override
    public final Single<WriteDataResult> send(byte[] data) {
        // Goes straight to the core, not through the scheduler used by the relays.
        return connection.tlsWriteData(data);
    }

    @Override
    public final Flowable<byte[]> receive() {
        return connection.tlsDataReceived();
    }

    @Override
    public final Single<TlsStatus> getState() {
        return connection.tlsStatus();
    }

    private void subscribe(RoutingController relayClient) {
        // Clearing first means a second handshake or connect drops the relays to the previous
        // RoutingController.
        disposables.clear();

        Disposable downDisposable = relayClient.cipheredDataReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .map(CipheredDataContainer::getData)
                .flatMap(data -> connection.tlsIOInput(data).toFlowable())
                .subscribe(result -> Plop.i("TLS data received with result %s", result.toString()),
                        e -> Plop.e(e, "TLS data failed to be received!")
                );

        // Output bytes are written to the relay just as the core emits them, with no request
        // wrapping.
        Disposable upDisposable = connection.tlsIOOutput()
                .observeOn(scheduler)
                .flatMap(data -> relayClient.writeCipheredData(data).toFlowable())
                .subscribe(result -> Plop.i("TLS data sent with result %s", result.getState()),
                        e -> Plop.e(e, "TLS data failed to be sent!")
                );

        Disposable stateDisposable = connection.tlsSessionStatusChanged()
                .observeOn(scheduler)
                .subscribe(state -> Plop.d("TLS state changed to %s", state.toString()),
                        e -> Plop.e(e, "TLS state failed!")
                );

        disposables.addAll(downDisposable, upDisposable, stateDisposable);
    }

    /**
     * This is an inner class, so every instance needs an enclosing TlsClient, which is why
     * TlsRetryHandler creates one through its client field. result is read both by TlsRetryHandler
     * and by onErrorResumeNext in handshake.
     */
    final class TlsHandshakeException extends RuntimeException {
        TlsHandshakeResult result;

        /**
         * Leaves result null; TlsRetryHandler only emits such an instance as a retry signal.
         */
        public TlsHandshakeException() {
        }

        public TlsHandshakeException(TlsHandshakeResult result) {
            this.result = result;
        }
    }
}
