package com.solraria.kaas.core.security.core;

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

    private Flowable<CommandPair> commandsFlowable;

    private Flowable<byte[]> sharedDeviceIdBytesFlowable;

    private Flowable<SerialNumber> serialNumbersFlowable;

    private Flowable<byte[]> keyBytesFlowable;

    public SecurityCoreRx() {
        this.jniSecurityCore = new JniSecurityCore();
    }

    public Single<EccKeypair> generateKeypair() {
        return Single.just(jniSecurityCore.generateKeypair())
                .subscribeOn(jniScheduler);
    }

    /**
     * The native call blocks the jni thread until it returns. If the subscriber disposed in the
     * meantime, the result is dropped. An exception from the native call reaches the subscriber as
     * onError through Single.create.
     */
    public Single<byte[]> deriveSharedSecret(byte[] encodedCommand, byte[] mobileDevicePublicKey) {
        return Single.<byte[]>create(emitter -> {
            byte[] sharedSecret = jniSecurityCore.deriveSharedSecret(encodedCommand, mobileDevicePublicKey);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(sharedSecret);
            }
        }).subscribeOn(jniScheduler);
    }

    public Single<KeyDataResult> processKeyData(byte[] first, byte[] second, byte[] third) {
        return Single.<KeyDataResult>create(emitter -> {
            int result = jniSecurityCore.processKeyData(first, second, third);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(KeyDataResult.fromCode(result));
            }
        }).subscribeOn(jniScheduler);
    }

    /**
     * This runs on the tls thread, not the jni thread. Its order relative to deriveSharedSecret
     * and processKeyData is therefore not fixed.
     */
    public Single<KeyIdResult> keyId(byte[] sharedSecret) {
        return Single.<KeyIdResult>create(emitter -> {
            int result = jniSecurityCore.computeKeyId(sharedSecret);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(KeyIdResult.fromCode(result));
            }
        }).subscribeOn(tlsScheduler);
    }

    public Single<KeyIdForPairResult> keyIdForPair(byte[] sharedSecret, byte[] mobileDevicePublicKey) {
        return Single.<KeyIdForPairResult>create(emitter -> {
            // The result arrives through a native callback, and the Single completes only when
            // that callback fires. Only the first callback is delivered, because the emitter
            // counts as disposed after onSuccess.
            jniSecurityCore.computeKeyIdForPair(sharedSecret, mobileDevicePublicKey, result -> {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(KeyIdForPairResult.fromCode(result));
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
            jniSecurityCore.initialize();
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
                    jniSecurityCore.observeEncodedCommands((JniSecurityCore.DataListener) emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> encodedCommandBytesFlowable = null)
                    .share();
        }
        return encodedCommandBytesFlowable;
    }

    public Single<MessageResult> messageResult(byte[] ciphertext) {
        return Single.<MessageResult>create(emitter -> {
            int result = jniSecurityCore.processMessage(ciphertext);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(MessageResult.fromCode(result));
            }
        }).subscribeOn(tlsScheduler);
    }

    public Single<Boolean> prepare() {
        return Single.<Boolean>create(emitter -> {
            jniSecurityCore.prepare();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        }).subscribeOn(desfireScheduler);
    }

    public Single<DeviceIdResult> deviceIdResult(byte[] data) {
        return Single.<DeviceIdResult>create(emitter -> {
            int result = jniSecurityCore.processDeviceId(data);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(DeviceIdResult.fromCode(result));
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
                    jniSecurityCore.observeKeyBytes(emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> keyBytesFlowable = null)
                    .share();
        }
        return keyBytesFlowable;
    }

    public Single<CommandPair> commandPair(byte[] commandBytes, byte[] keyBytes, byte[] readerStatus) {
        return Single.<CommandPair>create(emitter -> {
            // Both callback values are mapped through fromCode. vehicleKeyLength becomes the
            // KeyStatus.
            jniSecurityCore.processCommandPair(commandBytes, keyBytes, readerStatus, (result, vehicleKeyLength) -> {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(CommandPair.of(
                            CommandPair.CommandStatus.fromCode(result),
                            CommandPair.KeyStatus.fromCode(vehicleKeyLength)));
                }
            });
        }).subscribeOn(desfireScheduler);
    }

    public Flowable<byte[]> sharedDeviceIdBytes() {
        if (sharedDeviceIdBytesFlowable == null) {
            sharedDeviceIdBytesFlowable = Flowable.<byte[]>create(emitter -> {
                if (!emitter.isCancelled()) {
                    jniSecurityCore.observeSharedDeviceIds(emitter::onNext);
                }
            }, BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> sharedDeviceIdBytesFlowable = null)
                    .share();
        }
        return sharedDeviceIdBytesFlowable;
    }

    public Single<SerialNumber> serialNumber() {
        return Single.just(jniSecurityCore.readSerialNumber());
    }

    public Flowable<SerialNumber> serialNumbers() {
        if (serialNumbersFlowable == null) {
            // Cancellation is checked on every callback here, not only once before registering.
            serialNumbersFlowable = Flowable.<SerialNumber>create(emitter -> {
                jniSecurityCore.observeSerialNumbers((JniSecurityCore.SerialNumberListener) result -> {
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
     * Same pattern as serialNumbers, but on the desfire thread. Duplicate consecutive CommandPair
     * values are suppressed.
     */
    public Flowable<CommandPair> commands() {
        if (commandsFlowable == null) {
            commandsFlowable = Flowable.<CommandPair>create(emitter -> {
                jniSecurityCore.observeCommands(result -> {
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
