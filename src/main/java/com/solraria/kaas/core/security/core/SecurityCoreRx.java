/*
 * Exposes the native security core as RxJava Singles and Flowables. It covers key generation,
 * signing and verification, a TLS session with its input, output and status callbacks, and a
 * DESFire path with its own callbacks. Single-result calls are deferred until subscription and run
 * on one of three single-thread schedulers, so calls in one group execute one at a time, in the
 * order they were scheduled. Callback streams are built lazily, cached in fields and shared among
 * subscribers. A cache field returns to null when its last subscriber cancels, so the next call
 * builds the stream and registers its callback afresh.
 */
package com.solraria.kaas.core.security.core;

import com.solraria.kaas.security.core.EccKeypair;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

/**
 * Reactive wrapper around {@link JniSecurityCore}. Each group of native calls runs on its own single thread.
 */
public final class SecurityCoreRx {

    /**
     * Created in the constructor and used by every method; each native call is issued from the
     * scheduler thread its method subscribes on.
     */
    private final JniSecurityCore jniSecurityCore;

    /**
     * Backed by a one-thread executor whose thread is named with the given prefix; it runs key
     * generation, signing and verification.
     */
    private final Scheduler jniScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni")));
    /**
     * Runs session open and close, client input, writes, and the output, data and session-status
     * streams.
     */
    private final Scheduler tlsScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-tls")));
    /**
     * Runs reset, DESFire input, authentication, and the DESFire output and authentication-status
     * streams.
     */
    private final Scheduler desfireScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-desfire")));

    /**
     * Lazily built shared streams; each stays null until its getter first runs, and doOnCancel
     * resets it to null, which share() triggers only when the last subscriber cancels.
     */
    private Flowable<byte[]> outputFlowable;

    private Flowable<DesfireStatus> authenticationStatusFlowable;

    private Flowable<byte[]> dataReceivedFlowable;

    private Flowable<TlsSession> sessionStatusFlowable;

    private Flowable<byte[]> desfireOutputFlowable;

    public SecurityCoreRx() {
        this.jniSecurityCore = new JniSecurityCore();
    }

    public Single<EccKeypair> generateKeypair() {
        // fromCallable defers the native call, so nothing is generated until subscription, and
        // each subscription generates a new pair.
        return Single.fromCallable(jniSecurityCore::generateEccKey)
                .subscribeOn(jniScheduler);
    }

    public Single<byte[]> signData(byte[] data, byte[] key) {
        return Single.<byte[]>create(emitter -> {
            byte[] signature = jniSecurityCore.signData(data, key);
            // A result that arrives after the subscriber has disposed is discarded instead of
            // emitted.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(signature);
            }
        }).subscribeOn(jniScheduler);
    }

    public Single<ErrorCode> verifySignature(byte[] data, byte[] signature, byte[] key) {
        return Single.<ErrorCode>create(emitter -> {
            int result = jniSecurityCore.verifySignature(data, signature, key);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(ErrorCode.of(result));
            }
        }).subscribeOn(jniScheduler);
    }

    /**
     * This runs on the tls thread, not the jni thread. Its order relative to signData
     * and verifySignature is therefore not fixed.
     */
    public Single<TlsError> clientInput(byte[] data) {
        return Single.<TlsError>create(emitter -> {
            int result = jniSecurityCore.clientInput(data);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(TlsError.of(result));
            }
        }).subscribeOn(tlsScheduler);
    }

    public Single<KeyCoreResult> openSession(byte[] keyData, byte[] peerData) {
        return Single.<KeyCoreResult>create(emitter -> {
            // The result arrives through a callback, so the Single succeeds only when the native
            // side invokes it; if it never does, the Single never emits.
            jniSecurityCore.openSession(keyData, peerData, result -> {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(KeyCoreResult.of(result));
                }
            });
        }).subscribeOn(tlsScheduler);
    }

    /**
     * Emits true once the native close returns. A failure shows up only as an exception from
     * that call.
     */
    public Single<Boolean> closeSession() {
        return Single.<Boolean>create(emitter -> {
            jniSecurityCore.closeSession();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        }).subscribeOn(tlsScheduler);
    }

    public Flowable<byte[]> output() {
        if (outputFlowable == null) {
            outputFlowable = Flowable.<byte[]>create(emitter -> {
                // Registration happens once per upstream subscription, because share() lets later
                // subscribers join the running stream; payloads that arrive while downstream has
                // no outstanding request are dropped, not buffered.
                if (!emitter.isCancelled()) {
                    jniSecurityCore.registerOutput(emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> outputFlowable = null)
                    .share();
        }
        return outputFlowable;
    }

    public Single<ResultCode> writeData(byte[] data) {
        return Single.<ResultCode>create(emitter -> {
            // The int from the native write is wrapped as a ResultCode; an exception thrown by the
            // call reaches the subscriber as onError.
            int result = jniSecurityCore.writeData(data);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(ResultCode.of(result));
            }
        }).subscribeOn(tlsScheduler);
    }

    public Single<Boolean> desfireReset() {
        return Single.<Boolean>create(emitter -> {
            // Emits true after the native reset returns; an exception from the reset is delivered
            // as onError instead.
            jniSecurityCore.desfireReset();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        }).subscribeOn(desfireScheduler);
    }

    public Single<BufferResult> desfireClientInput(byte[] data) {
        return Single.<BufferResult>create(emitter -> {
            int result = jniSecurityCore.desfireClientInput(data);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(BufferResult.of(result));
            }
        }).subscribeOn(desfireScheduler);
    }

    /**
     * Same pattern as output, but the listener is registered on the desfire thread.
     */
    public Flowable<byte[]> desfireOutput() {
        if (desfireOutputFlowable == null) {
            desfireOutputFlowable = Flowable.<byte[]>create(emitter -> {
                if (!emitter.isCancelled()) {
                    jniSecurityCore.registerDesfireOutput(emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> desfireOutputFlowable = null)
                    .share();
        }
        return desfireOutputFlowable;
    }

    public Single<DesfireStatus> desfireAuthenticate(byte[] key, byte[] challenge, byte[] data) {
        return Single.<DesfireStatus>create(emitter -> {
            // Both callback values are mapped through fromCode: status to AuthStatus, error to
            // ErrorCode.
            jniSecurityCore.desfireAuthenticate(key, challenge, data, (status, error) -> {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(DesfireStatus.of(
                            DesfireStatus.AuthStatus.fromCode(status),
                            DesfireStatus.ErrorCode.fromCode(error)));
                }
            });
        }).subscribeOn(desfireScheduler);
    }

    public Flowable<byte[]> dataReceived() {
        if (dataReceivedFlowable == null) {
            // Payloads from the data callback are pushed as they are under DROP, with the same
            // caching and reset rules as output.
            dataReceivedFlowable = Flowable.<byte[]>create(emitter -> {
                if (!emitter.isCancelled()) {
                    jniSecurityCore.setDataCallback(emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> dataReceivedFlowable = null)
                    .share();
        }
        return dataReceivedFlowable;
    }

    public Single<TlsSession> getSessionStatus() {
        // Reads the current status once per subscription, whereas sessionStatusChanged reports
        // later changes.
        return Single.fromCallable(jniSecurityCore::getSessionStatus)
                .subscribeOn(tlsScheduler);
    }

    public Flowable<TlsSession> sessionStatusChanged() {
        if (sessionStatusFlowable == null) {
            sessionStatusFlowable = Flowable.<TlsSession>create(emitter -> {
                // Unlike output, cancellation is checked on every callback rather than once before
                // registering. LATEST keeps only the newest status not yet requested.
                // distinctUntilChanged then drops a status equal to the previous one, so A, A, B
                // reaches subscribers as A, B.
                jniSecurityCore.setSessionCallback(result -> {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(result);
                    }
                });
            }, BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> sessionStatusFlowable = null)
                    .share();
        }
        return sessionStatusFlowable;
    }

    /**
     * Same pattern as sessionStatusChanged, but on the desfire thread. Duplicate consecutive
     * DesfireStatus values are suppressed.
     */
    public Flowable<DesfireStatus> authenticationStatusChanged() {
        if (authenticationStatusFlowable == null) {
            authenticationStatusFlowable = Flowable.<DesfireStatus>create(emitter -> {
                jniSecurityCore.setAuthenticationCallback(result -> {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(result);
                    }
                });
            }, BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> authenticationStatusFlowable = null)
                    .share();
        }
        return authenticationStatusFlowable;
    }
}
