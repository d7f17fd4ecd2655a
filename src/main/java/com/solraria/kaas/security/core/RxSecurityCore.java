/*
 * Wraps JniSecurityCore in RxJava types and runs every native operation on one dedicated
 * single-thread scheduler, so native work is serialised. One-shot operations become Singles that
 * call the native method on subscription and emit its code wrapped in a result class; nothing runs
 * until a subscriber arrives. Listener channels become shared Flowables that are built lazily and
 * cached in fields. Each registers with the core on first subscription and clears its field once
 * the last subscriber cancels, so the next call builds a fresh stream. The status getters read the
 * core's cached values directly rather than through the scheduler.
 */
package com.solraria.kaas.security.core;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class RxSecurityCore {

    private final JniSecurityCore securityCore;
    private final Scheduler jniScheduler;

    private Flowable<byte[]> tlsIOOutputStream;
    private Flowable<byte[]> desfireIOOutputStream;
    private Flowable<byte[]> tlsDataReceiverStream;
    private Flowable<byte[]> desfireDataReceiverStream;
    private Flowable<TlsStatus> tlsSessionStatusStream;
    private Flowable<DesfireStatus> desfireAuthenticationStatusStream;

    public RxSecurityCore() {
        securityCore = new JniSecurityCore();
        // Because there is a single thread, subscriptions queue behind each other: for example, a
        // tlsWriteData issued during a long key generation waits until the generation finishes.
        jniScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("mbedtls-jni")));
    }

    public Single<EccKeypair> eccGenerateKeypair() {
        // fromCallable runs generateEccKey at subscription time, on jniScheduler.
        return Single.fromCallable(securityCore::generateEccKey)
                .subscribeOn(jniScheduler);
    }

    public Single<byte[]> eccGenerateSignature(byte[] privateKey, byte[] data) {
        return Single.create((SingleEmitter<byte[]> emitter) -> {
            byte[] signature = securityCore.signData(privateKey, data);
            // The isDisposed check skips delivery if the subscriber left while the native call
            // ran; the native work itself still runs to completion.
            if (!emitter.isDisposed())
                emitter.onSuccess(signature);
        }).subscribeOn(jniScheduler);
    }

    public Single<EccSignatureResult> eccVerifySignature(byte[] publicKey, byte[] data, byte[] signature) {
        return Single.create((SingleEmitter<EccSignatureResult> emitter) -> {
            // The raw int is wrapped so callers can test isSuccessful, where 0 means a valid
            // signature.
            int result = securityCore.verifySignature(publicKey, data, signature);
            if (!emitter.isDisposed())
                emitter.onSuccess(EccSignatureResult.build(result));
        }).subscribeOn(jniScheduler);
    }

    public Flowable<byte[]> tlsIOOutput() {
        if (tlsIOOutputStream == null) {
            // DROP discards output bytes the subscriber has not requested, and share makes all
            // subscribers use one registration. doOnCancel sits before share, so it fires only
            // when the last subscriber cancels, and it clears the cache.
            tlsIOOutputStream =
                    Flowable.create((FlowableEmitter<byte[]> emitter) -> {
                        // Registration replaces any earlier listener in the core, so only this
                        // stream receives TLS output.
                        if (!emitter.isCancelled())
                            securityCore.registerTlsIOOutput(emitter::onNext);
                    }, BackpressureStrategy.DROP)
                            .subscribeOn(jniScheduler)
                            .doOnCancel(() -> tlsIOOutputStream = null)
                            .share();
        }
        return tlsIOOutputStream;
    }

    public Flowable<byte[]> desfireIOOutput() {
        if (desfireIOOutputStream == null) {
            desfireIOOutputStream =
                    Flowable.create((FlowableEmitter<byte[]> emitter) -> {
                        // Same lazy, shared pattern as tlsIOOutput, applied to the DESFire output
                        // listener.
                        if (!emitter.isCancelled())
                            securityCore.registerDesfireIOOutput(emitter::onNext);
                    }, BackpressureStrategy.DROP)
                            .subscribeOn(jniScheduler)
                            .doOnCancel(() -> desfireIOOutputStream = null)
                            .share();
        }
        return desfireIOOutputStream;
    }

    public Flowable<byte[]> tlsDataReceived() {
        if (tlsDataReceiverStream == null) {
            tlsDataReceiverStream =
                    Flowable.create((FlowableEmitter<byte[]> emitter) -> {
                        // Same lazy, shared pattern, applied to the TLS data receiver.
                        if (!emitter.isCancelled())
                            securityCore.registerTlsDataReceiver(emitter::onNext);
                    }, BackpressureStrategy.DROP)
                            .subscribeOn(jniScheduler)
                            .doOnCancel(() -> tlsDataReceiverStream = null)
                            .share();
        }
        return tlsDataReceiverStream;
    }

    public Flowable<byte[]> desfireDataReceived() {
        if (desfireDataReceiverStream == null) {
            desfireDataReceiverStream =
                    Flowable.create((FlowableEmitter<byte[]> emitter) -> {
                        // Same lazy, shared pattern, applied to the DESFire data receiver.
                        if (!emitter.isCancelled())
                            securityCore.registerDesfireDataReceiver(emitter::onNext);
                    }, BackpressureStrategy.DROP)
                            .subscribeOn(jniScheduler)
                            .doOnCancel(() -> desfireDataReceiverStream = null)
                            .share();
        }
        return desfireDataReceiverStream;
    }

    public Single<TlsIOInputResult> tlsIOInput(byte[] data) {
        return Single.create((SingleEmitter<TlsIOInputResult> emitter) -> {
            // The native code is wrapped unchanged, so a buffer error still arrives through
            // onSuccess rather than onError.
            int result = securityCore.ioInput(data);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(TlsIOInputResult.build(result));
            }
        }).subscribeOn(jniScheduler);
    }

    public Single<DesfireIOInputResult> desfireIOInput(byte[] data) {
        return Single.create((SingleEmitter<DesfireIOInputResult> emitter) -> {
            int result = securityCore.desfireIOInput(data);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(DesfireIOInputResult.build(result));
            }
        }).subscribeOn(jniScheduler);
    }

    public Single<TlsStatus> tlsStatus() {
        // Single.just reads the cached status when this method is called, not at subscription, so
        // a stored Single keeps reporting the value from that moment.
        return Single.just(securityCore.getTlsStatus());
    }

    public Single<DesfireStatus> desfireStatus() {
        return Single.just(securityCore.getDesfireStatus());
    }

    public Flowable<TlsStatus> tlsSessionStatusChanged() {
        if (tlsSessionStatusStream == null) {
            // Registering pushes the core's current status straight away, so each new upstream
            // subscription starts with it. LATEST keeps only the newest unrequested status, and
            // distinctUntilChanged drops a status equal to the one before it, judged by equals; a
            // repeated CLOSED, for example, is emitted once.
            tlsSessionStatusStream =
                    Flowable.<TlsStatus>create(emitter ->
                            securityCore.registerSessionStatusListener((status) -> {
                                if (!emitter.isCancelled())
                                    emitter.onNext(status);
                            }), BackpressureStrategy.LATEST)
                            .distinctUntilChanged()
                            .subscribeOn(jniScheduler)
                            .doOnCancel(() -> tlsSessionStatusStream = null)
                            .share();
        }
        return tlsSessionStatusStream;
    }

    public Flowable<DesfireStatus> desfireAuthenticationStatusChanged() {
        if (desfireAuthenticationStatusStream == null) {
            // Same pattern as tlsSessionStatusChanged, applied to the DESFire authentication
            // status.
            desfireAuthenticationStatusStream =
                    Flowable.<DesfireStatus>create(emitter ->
                            securityCore.registerAuthenticationStatusListener((status) -> {
                                if (!emitter.isCancelled())
                                    emitter.onNext(status);
                            }), BackpressureStrategy.LATEST)
                            .distinctUntilChanged()
                            .subscribeOn(jniScheduler)
                            .doOnCancel(() -> desfireAuthenticationStatusStream = null)
                            .share();
        }
        return desfireAuthenticationStatusStream;
    }

    public Single<TlsHandshakeResult> tlsOpenSession(byte[] privateKey, byte[] peerPublicKey) {
        // Completes only when the native side invokes the handshake callback. The code is wrapped,
        // so a failed handshake still arrives through onSuccess, as a TlsHandshakeResult that is
        // not OK.
        return Single.<TlsHandshakeResult>create(emitter ->
                securityCore.openSession(privateKey, peerPublicKey,
                        (result) -> {
                            if (!emitter.isDisposed())
                                emitter.onSuccess(TlsHandshakeResult.build(result));
                        })
        ).subscribeOn(jniScheduler);
    }

    /**
     * Codes are mapped as in the status callbacks, so unknown values become the UNKNOWN constants.
     * transportKey is passed as the third native argument.
     */
    public Single<DesfireStatus> desfireStartAuthentication(byte[] peerPublicKey, byte[] privateKey, byte[] transportKey) {
        // The callback's two ints become a DesfireStatus that is always delivered through
        // onSuccess, so callers check its status and error rather than expecting onError.
        return Single.<DesfireStatus>create(emitter ->
                securityCore.desfireStartAuthentication(peerPublicKey, privateKey, transportKey,
                        (result, error) -> {
                            if (!emitter.isDisposed())
                                emitter.onSuccess(DesfireStatus.build(DesfireStatus.AuthenticationStatus.valueOf(result), DesfireStatus.AuthenticationError.valueOf(error)));
                        })
        ).subscribeOn(jniScheduler);
    }

    public Single<WriteDataResult> tlsWriteData(byte[] bytes) {
        return Single.create((SingleEmitter<WriteDataResult> emitter) -> {
            // The native write code is wrapped unchanged in a WriteDataResult.
            int result = securityCore.writeData(bytes);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(WriteDataResult.build(result));
            }
        }).subscribeOn(jniScheduler);
    }

    public Single<Boolean> tlsCloseSession() {
        return Single.create((SingleEmitter<Boolean> emitter) -> {
            // Emits true as soon as closeSession returns; the native outcome of the close is not
            // reported.
            securityCore.closeSession();
            if (!emitter.isDisposed())
                emitter.onSuccess(true);
        }).subscribeOn(jniScheduler);
    }

    public Single<Boolean> desfireReset() {
        // Same as tlsCloseSession, for the DESFire channel.
        return Single.<Boolean>create(emitter -> {
            securityCore.desfireReset();
            if (!emitter.isDisposed())
                emitter.onSuccess(true);
        }).subscribeOn(jniScheduler);
    }
}
