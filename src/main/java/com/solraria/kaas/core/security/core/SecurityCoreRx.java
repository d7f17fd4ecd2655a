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

    private final JniSecurityCore jniSecurityCore;

    /**
     * Each scheduler wraps its own single-thread executor. Work on one scheduler therefore runs
     * one task at a time, in submission order. Work on different schedulers (jni, tls, desfire)
     * may run at the same time.
     */
    private final Scheduler jniScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni")));
    private final Scheduler tlsScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-tls")));
    private final Scheduler desfireScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-desfire")));

    /**
     * These are cached shared streams. Null means no stream is active. Each field is reset to null
     * when its upstream is cancelled, so the next call builds a fresh stream.
     */
    private Flowable<byte[]> encodedCommandBytesFlowable;

    private Flowable<DesfireStatus> commandsFlowable;

    private Flowable<byte[]> sharedDeviceIdBytesFlowable;

    private Flowable<TlsSession> serialNumbersFlowable;

    private Flowable<byte[]> keyBytesFlowable;

    public SecurityCoreRx() {
        this.jniSecurityCore = new JniSecurityCore();
    }

    public Single<EccKeypair> generateKeypair() {
        return Single.fromCallable(jniSecurityCore::generateEccKey)
                .subscribeOn(jniScheduler);
    }

    /**
     * The native call blocks the jni thread until it returns. If the subscriber disposed in the
     * meantime, the result is dropped. An exception from the native call reaches the subscriber as
     * onError through Single.create.
     */
    public Single<byte[]> deriveSharedSecret(byte[] encodedCommand, byte[] mobileDevicePublicKey) {
        return Single.<byte[]>create(emitter -> {
            byte[] sharedSecret = jniSecurityCore.signData(encodedCommand, mobileDevicePublicKey);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(sharedSecret);
            }
        }).subscribeOn(jniScheduler);
    }

    public Single<ErrorCode> processKeyData(byte[] first, byte[] second, byte[] third) {
        return Single.<ErrorCode>create(emitter -> {
            int result = jniSecurityCore.verifySignature(first, second, third);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(ErrorCode.of(result));
            }
        }).subscribeOn(jniScheduler);
    }

    /**
     * This runs on the tls thread, not the jni thread. Its order relative to deriveSharedSecret
     * and processKeyData is therefore not fixed.
     */
    public Single<TlsError> keyId(byte[] sharedSecret) {
        return Single.<TlsError>create(emitter -> {
            int result = jniSecurityCore.clientInput(sharedSecret);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(TlsError.of(result));
            }
        }).subscribeOn(tlsScheduler);
    }

    public Single<KeyCoreResult> keyIdForPair(byte[] sharedSecret, byte[] mobileDevicePublicKey) {
        return Single.<KeyCoreResult>create(emitter -> {
            // The result arrives through a native callback, and the Single completes only when
            // that callback fires. Only the first callback is delivered, because the emitter
            // counts as disposed after onSuccess.
            jniSecurityCore.openSession(sharedSecret, mobileDevicePublicKey, result -> {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(KeyCoreResult.of(result));
                }
            });
        }).subscribeOn(tlsScheduler);
    }

    /**
     * Emits true once the native initialize returns. A failure shows up only as an exception from
     * that call.
     */
    public Single<Boolean> initialize() {
        return Single.<Boolean>create(emitter -> {
            jniSecurityCore.closeSession();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        }).subscribeOn(tlsScheduler);
    }

    /**
     * All subscribers share one native listener, registered on the tls thread when the first
     * subscriber arrives. DROP discards items delivered while downstream has no outstanding
     * request.
     */
    public Flowable<byte[]> encodedCommandBytes() {
        // After the last subscriber cancels, share() cancels upstream and doOnCancel clears this
        // field. A later call then registers a new listener.
        if (encodedCommandBytesFlowable == null) {
            encodedCommandBytesFlowable = Flowable.<byte[]>create(emitter -> {
                if (!emitter.isCancelled()) {
                    // Cancellation is checked only once, before registering. After that, every
                    // native callback is forwarded.
                    jniSecurityCore.registerOutput((JniSecurityCore.OutputCallback) emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> encodedCommandBytesFlowable = null)
                    .share();
        }
        return encodedCommandBytesFlowable;
    }

    public Single<ResultCode> messageResult(byte[] ciphertext) {
        return Single.<ResultCode>create(emitter -> {
            int result = jniSecurityCore.writeData(ciphertext);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(ResultCode.of(result));
            }
        }).subscribeOn(tlsScheduler);
    }

    public Single<Boolean> prepare() {
        return Single.<Boolean>create(emitter -> {
            jniSecurityCore.desfireReset();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        }).subscribeOn(desfireScheduler);
    }

    public Single<BufferResult> deviceIdResult(byte[] data) {
        return Single.<BufferResult>create(emitter -> {
            int result = jniSecurityCore.desfireClientInput(data);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(BufferResult.of(result));
            }
        }).subscribeOn(desfireScheduler);
    }

    /**
     * Same pattern as encodedCommandBytes, but the listener is registered on the desfire thread.
     */
    public Flowable<byte[]> keyBytes() {
        if (keyBytesFlowable == null) {
            keyBytesFlowable = Flowable.<byte[]>create(emitter -> {
                if (!emitter.isCancelled()) {
                    jniSecurityCore.registerDesfireOutput(emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> keyBytesFlowable = null)
                    .share();
        }
        return keyBytesFlowable;
    }

    public Single<DesfireStatus> commandPair(byte[] commandBytes, byte[] keyBytes, byte[] readerStatus) {
        return Single.<DesfireStatus>create(emitter -> {
            // Both callback values are mapped through fromCode. vehicleKeyLength becomes the
            // KeyStatus.
            jniSecurityCore.desfireAuthenticate(commandBytes, keyBytes, readerStatus, (result, vehicleKeyLength) -> {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(DesfireStatus.of(
                            DesfireStatus.AuthStatus.fromCode(result),
                            DesfireStatus.ErrorCode.fromCode(vehicleKeyLength)));
                }
            });
        }).subscribeOn(desfireScheduler);
    }

    public Flowable<byte[]> sharedDeviceIdBytes() {
        if (sharedDeviceIdBytesFlowable == null) {
            sharedDeviceIdBytesFlowable = Flowable.<byte[]>create(emitter -> {
                if (!emitter.isCancelled()) {
                    jniSecurityCore.setDataCallback(emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> sharedDeviceIdBytesFlowable = null)
                    .share();
        }
        return sharedDeviceIdBytesFlowable;
    }

    public Single<TlsSession> serialNumber() {
        return Single.fromCallable(jniSecurityCore::getSessionStatus)
                .subscribeOn(tlsScheduler);
    }

    public Flowable<TlsSession> serialNumbers() {
        if (serialNumbersFlowable == null) {
            // Cancellation is checked on every callback here, not only once before registering.
            serialNumbersFlowable = Flowable.<TlsSession>create(emitter -> {
                jniSecurityCore.setSessionCallback((JniSecurityCore.SessionStatusCallback) result -> {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(result);
                    }
                });
            }, BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> serialNumbersFlowable = null)
                    .share();
        }
        return serialNumbersFlowable;
    }

    /**
     * Same pattern as serialNumbers, but on the desfire thread. Duplicate consecutive DesfireStatus
     * values are suppressed.
     */
    public Flowable<DesfireStatus> commands() {
        if (commandsFlowable == null) {
            commandsFlowable = Flowable.<DesfireStatus>create(emitter -> {
                jniSecurityCore.setAuthenticationCallback(result -> {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(result);
                    }
                });
            }, BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> commandsFlowable = null)
                    .share();
        }
        return commandsFlowable;
    }
}
