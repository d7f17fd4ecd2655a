/*
 * Runs signing and verification, a TLS session whose decrypted data goes to subscribers, and
 * DESFire authentication, using key material from KeyMaterialProvider. A virtual key's online
 * client-key flag picks the key pair: online uses the unprotected pair, otherwise the protected
 * one. Ephemeral requests also use the unprotected pair. openSession subscribes once to the
 * session's read stream and feeds tlsDataProcessor until closeSession or an error.
 * startDesfireAuthentication retrieves material on a single-thread scheduler, shares one retrieval
 * among concurrent callers and caches the result for keyStoreDuration. reset wipes stored and
 * cached keys and the stored credentials.
 */
package com.solraria.kaas.core.security.controller;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.security.provider.desfire.AuthenticationState;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;
import com.solraria.kaas.security.routing.desfire.DesfireWriteDataRequest;
import com.solraria.kaas.security.routing.desfire.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.security.provider.tls.TlsState;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.security.Utils;
import com.solraria.kaas.security.provider.vault.Vault;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.core.TlsStatus;
import com.solraria.kaas.logging.Plop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * SecurityController implementation using key material from a key store.
 */
public final class SecurityControllerImpl extends SecurityControllerBase {

    /**
     * Shared by every opened session. As a PublishProcessor, it gives subscribers only the items
     * sent after they subscribe. An error ends it for its subscribers, and a new one takes its
     * place for the sessions opened after.
     */
    private PublishProcessor<UnencryptedData> tlsDataProcessor = PublishProcessor.create();
    /**
     * Returned by desfireDataReceived for every virtual key; the argument does not select a
     * different processor.
     */
    private PublishProcessor<UnencryptedData> desfireDataProcessor = PublishProcessor.create();
    /**
     * Subscription that feeds session reads into tlsDataProcessor. Null or disposed means nothing
     * is being forwarded, and the next successful openSession then subscribes again.
     */
    private Disposable sessionDisposable;
    /**
     * Shared DESFire key material retrieval that is pending or just finished. Null means the next
     * authentication starts a new one.
     */
    private Flowable<com.solraria.kaas.security.internal.KeyMaterial> keyMaterialFlowable;
    /**
     * Filled by the expiry subscriber as soon as retrieval emits, so authentications within
     * keyStoreDuration skip retrieval.
     */
    private com.solraria.kaas.security.internal.KeyMaterial cachedKeyMaterial;
    /**
     * The key pair the cached or pending material is of: true for KEY_ZERO, false for KEY_ONE.
     */
    private boolean keyMaterialKeyZero;
    /**
     * Caches the retrieved material and clears it once keyStoreDuration has passed.
     */
    private Disposable keyMaterialDisposable;
    /**
     * Single-thread scheduler, so subscriptions to the shared retrieval run one after another.
     */
    private Scheduler keyMaterialScheduler = Schedulers.single();
    /**
     * Set by each openSession, even a failing one, and read by updateTlsCommunication; true until
     * the first openSession.
     */
    private boolean prefixSlotId = true;
    /**
     * How long DESFire key material stays cached, in keyStoreTimeUnit. It is separate from the
     * provider's own delay, which setKeyStoreDurationDelayForTest changes.
     */
    private Integer keyStoreDuration = 0;
    private TimeUnit keyStoreTimeUnit = TimeUnit.SECONDS;

    /**
     * These five fields are filled by the injector in the constructor and are null before that
     * call.
     */
    @Inject
    com.solraria.kaas.core.security.controller.storage.EcuMessageProvider ecuMessageProvider;
    @Inject
    RxSecurityCore securityCoreProvider;
    @Inject
    com.solraria.kaas.security.provider.tls.TlsClient sessionProvider;
    @Inject
    com.solraria.kaas.security.provider.desfire.DesfireClient desfireProvider;
    @Inject
    KeyMaterialProvider keyMaterialProvider;

    public SecurityControllerImpl(Context context,
                 int handshakeTimeout,
                 TimeUnit handshakeTimeoutUnit,
                 int handshakeRetryCount,
                 int handshakeRetryDelay,
                 TimeUnit handshakeRetryDelayUnit,
                 int keyStoreDuration,
                 TimeUnit keyStoreTimeUnit) {
        super(context);

        // Injection must run first, because the next lines use ecuMessageProvider and
        // sessionProvider, which are null until then.
        com.solraria.kaas.security.internal.di.Injector
            .getComponent()
            .inject(this);

        this.ecuMessageProvider.initialize();
        this.sessionProvider.setHandshakeTimeout(handshakeTimeout, handshakeTimeoutUnit);
        this.sessionProvider.setTlsHandshakeRetryStrategy(handshakeRetryCount, handshakeRetryDelay, handshakeRetryDelayUnit);

        this.keyStoreDuration = keyStoreDuration;
        this.keyStoreTimeUnit = keyStoreTimeUnit;
    }

    /**
     * Warm-up is followed by loading the unprotected pair, which generates and stores a pair if
     * none exists. A failure in either step ends the Single with that error instead of an
     * InitResult.
     */
    @Override
    public Single<InitResult> initProvider(boolean forceKeyguard) {
        return keyMaterialProvider.warmUp(forceKeyguard)
            .flatMap(warmUp -> keyMaterialProvider.getKeyMaterial(false))
            .map(keyMaterial -> (keyMaterial != null ?
                InitResult.SUCCESSFUL :
                InitResult.ERROR_NOT_HARDWARE_BACKED));
    }

    @Override
    public Single<byte[]> signData(boolean isEphemeral, byte[] data) {
        return Single.just(isEphemeral)
            .flatMap(useEphemeral -> keyMaterialProvider.getKeyMaterial((useEphemeral == null || useEphemeral) ? false : true))
            .map(com.solraria.kaas.security.internal.KeyMaterial::getPrivateKey)
            .flatMap(privateKey -> securityCoreProvider.eccGenerateSignature(privateKey, data));
    }

    @Override
    public Single<Boolean> verifyData(byte[] data, byte[] signature, byte[] publicKey) {
        return securityCoreProvider.eccVerifySignature(data, signature, publicKey)
            .map(verificationResult -> {
                // Only result 0 verifies. -1, -2 and any other code give false; a result of 5, for
                // example, returns false rather than an error.
                switch(verificationResult.getResult()) {
                    case 0:  return true;
                    case -1: return false;
                    case -2: return false;
                    default: return false;
                }
            });
    }

    @Override
    public Flowable<TlsState> tlsStateChanged() {
        // Each core status change is rebuilt as a TlsState from the values of its status, alert
        // level and alert description.
        return securityCoreProvider.tlsSessionStatusChanged()
            .map(tlsStateChange -> TlsState.build(
                TlsState.SessionState.valueOf(tlsStateChange.getStatus()
                    .value()),
                TlsState.AlertLevel.valueOf(tlsStateChange.getLevel()
                    .value()),
                TlsState.AlertDescription.valueOf(tlsStateChange.getDescription()
                    .value())));
    }

    @Override
    public Flowable<AuthenticationState> desfireAuthenticationStateChanged() {
        // Each core DESFire change is rebuilt as an AuthenticationState from the values of its
        // status and error.
        return securityCoreProvider.desfireAuthenticationStatusChanged()
            .map(desfireAuthenticationState -> AuthenticationState.build(
                AuthenticationState.AuthenticationStatus.valueOf(desfireAuthenticationState.getStatus()
                    .value()),
                AuthenticationState.AuthenticationError.valueOf(desfireAuthenticationState.getError()
                    .value())));
    }

    @Override
    public Single<TlsState> getTlsState() {
        // One-off read of the current state, converted the same way as in tlsStateChanged.
        return securityCoreProvider.tlsStatus()
            .map(tlsStateChange -> TlsState.build(
                TlsState.SessionState.valueOf(tlsStateChange.getStatus()
                    .value()),
                TlsState.AlertLevel.valueOf(tlsStateChange.getLevel()
                    .value()),
                TlsState.AlertDescription.valueOf(tlsStateChange.getDescription()
                    .value())));
    }

    @Override
    public Single<OperationResult> tlsWriteData(byte[] data) {
        return sessionProvider.getSessionState()
            .flatMap(status -> {
                // Data is written only to an OPEN session. Any other status returns
                // TLS_SESSION_CLOSED without calling writeData.
                if(status.getStatus() == TlsStatus.SessionStatus.OPEN) {
                    return sessionProvider.writeData(data)
                        .map(result -> {
                            if(result.isSuccessful()) {
                                return OperationResult.SUCCESSFUL;
                            }
                            // An unsuccessful write is reported as ERROR_UNKNOWN, since no finer
                            // code is taken from the result here.
                            return OperationResult.ERROR_UNKNOWN;
                        });
                }
                return Single.just(OperationResult.TLS_SESSION_CLOSED);
            });

    }

    @Override
    public Flowable<UnencryptedData> tlsDataReceived() {
        // Returns the processor current at call time. After a read error that processor has ended
        // and the field holds a new one, so a subscriber must call again to get data from later
        // sessions.
        return tlsDataProcessor;
    }

    @Override
    public Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate virtualKey) {
        return desfireDataProcessor;
    }

    @Override
    public void reset() {
        // Clears the stored and cached key material and marks the device, key and session
        // authorization as "UNAUTHORIZED".
        keyMaterialProvider.clear();
        // Also drops the in-memory DESFire material and stops its expiry, so the next
        // authentication retrieves from the store that was just cleared.
        clearKeyMaterial();
        com.solraria.kaas.core.security.core.KeyCoreRepository.setSessionOpen(context, false);
        com.solraria.kaas.core.security.core.KeyCoreRepository.setUrl(context, "UNAUTHORIZED");
        com.solraria.kaas.core.security.core.KeyCoreRepository.setSecretKey(context, "UNAUTHORIZED");
        com.solraria.kaas.core.security.core.KeyCoreRepository.setApiKey(context, "UNAUTHORIZED");
    }

    @Override
    public Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey, boolean prefixSlotId) {
        // Stored before the session opens, so updateTlsCommunication uses this choice even when
        // opening fails.
        this.prefixSlotId = prefixSlotId;

        // Decoded when openSession is called, not on subscription; a virtual key without a shared
        // key passes null as the server public key.
        byte[] serverPublicKey = virtualKey.getSharedDevicePublicKey() != null ?
            Base64.decode(virtualKey.getSharedDevicePublicKey(), Base64.DEFAULT) :
            null;

        // An online client device key selects the unprotected pair (keyZero false); otherwise the
        // protected pair is used.
        return keyMaterialProvider.getKeyMaterial(virtualKey.isFlagClientDevicePublicKeyOnline() ? false : true)
            .flatMap(keyMaterial -> { // Open the TLS Session
                // A null slot id becomes 0, and other ids are narrowed with byteValue, so a slot
                // id of 300 becomes 44.
                return sessionProvider.openSession(
                    keyMaterial.getPrivateKey(),
                    serverPublicKey,
                    new com.solraria.kaas.core.security.tls.PrefixedTlsChannel(
                        tlsCommunication,
                        prefixSlotId,
                        Utils.isNull(virtualKey.getSlotId()) ?
                                0 :
                                virtualKey.getSlotId().byteValue()));
            })
            .doOnSuccess(result -> {
                // Forward received session data once per opened session
                if (result.isSuccessful() && (sessionDisposable == null || sessionDisposable.isDisposed())) {
                    // Subscribed only once across repeated opens. closeSession disposes it, and an
                    // error ends it, so the next opened session subscribes again.
                    sessionDisposable = sessionProvider.readData()
                        .map(UnencryptedData::new)
                        .subscribe(tlsDataProcessor::onNext, throwable -> {
                            // The field is replaced before the old processor fails, so a
                            // subscriber that calls tlsDataReceived from its error handler already
                            // gets the new processor.
                            PublishProcessor<UnencryptedData> failedProcessor = tlsDataProcessor;
                            tlsDataProcessor = PublishProcessor.create();
                            failedProcessor.onError(throwable);
                        });
                }
            })
            .map(result -> { // Map the open session result
                // Mapping runs after the forwarding step, which subscribes only on a successful
                // result. 0 gives SUCCESSFUL, -1 ERROR_UNKNOWN, -2 INVALID_KEY, -3 TLS_ALERT, and
                // any other code ERROR_UNKNOWN.
                switch(result.getResult()) {
                    case 0:  return SessionResult.SUCCESSFUL;
                    case -1: return SessionResult.ERROR_UNKNOWN;
                    case -2: return SessionResult.INVALID_KEY;
                    case -3: return SessionResult.TLS_ALERT;
                    default: return SessionResult.ERROR_UNKNOWN;
                }
            });
    }

    /**
     * Uses the slot-id prefix choice from the last openSession. The slot defaults to 0, as it does
     * there.
     */
    @Override
    public void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey) {
        sessionProvider.updateRoutingController(new com.solraria.kaas.core.security.tls.PrefixedTlsChannel(tlsCommunication, prefixSlotId, Utils.isNull(virtualKey.getSlotId()) ? 0 : virtualKey.getSlotId().byteValue()));
    }

    /*
    * Starts the DESFire authentication.
    *
    * Cached key material is used if present. Otherwise it is retrieved once on a single scheduler
    * and kept until the key store duration has elapsed, an authentication has succeeded, reset is
    * called or a key of the other key pair authenticates.
    */
    @Override
    public Single<AuthenticationState> startDesfireAuthentication(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKey, byte[] publicKey) {
        // The serial number is cast to int, split into four bytes and sent in that order as the
        // write request. That write is subscribed together with the authentication in
        // authenticateDesfire.
        byte[] serial = Utils.intToByteArray((int) virtualKey.getSerialNumber(), 4);
        Single<DesfireWriteDataResponse> desfireWriteDataResponse = desfireCommunication.writeData(DesfireWriteDataRequest.build(
            serial[0],
            serial[1],
            serial[2],
            serial[3]));

        // Material cached or pending for the other key pair is dropped, not used for this key.
        boolean keyZero = virtualKey.isFlagClientDevicePublicKeyOnline() ? false : true;
        // For example, after an unprotected-pair retrieval, a protected-pair call disposes its
        // expiry and retrieves anew. The next unprotected call then clears the protected material
        // the same way.
        if (keyZero != keyMaterialKeyZero) {
            clearKeyMaterial();
            keyMaterialKeyZero = keyZero;
        }

        // Cached material serves one authentication: doOnTerminate clears it after success or
        // failure, so the next call retrieves again. The expiry subscriber stays scheduled and
        // clears the fields once more when it fires.
        if (cachedKeyMaterial != null) {
            return Single.just(cachedKeyMaterial)
                .flatMap(keyMaterial -> {
                    return authenticateDesfire(desfireCommunication, virtualKey, publicKey, desfireWriteDataResponse, keyMaterial)
                        .doOnTerminate(() -> {
                            this.cachedKeyMaterial = null;
                            this.keyMaterialFlowable = null;
                        });
                });

        // Create Flowable for keystore retrieval only if it does not yet exist
        } else if (keyMaterialFlowable == null) {
            // Retrieval runs once and is shared by every subscriber. The source never completes,
            // so each consumer takes only what it needs; a failed retrieval reaches them as an
            // error. Nothing is emitted after cancellation.
            keyMaterialFlowable = Flowable.<com.solraria.kaas.security.internal.KeyMaterial>create(emitter -> {
                    // getKeyMaterial is subscribed apart from the emitter, so cancelling
                    // subscribers does not stop the retrieval itself.
                    keyMaterialProvider.getKeyMaterial(keyZero)
                        .doOnSuccess(keyMaterial -> {
                            if (!emitter.isCancelled()) {
                                emitter.onNext(keyMaterial);
                            }
                        })
                        .subscribe(
                            (keyMaterial) -> Plop.i("KeyMaterial retrieved"),
                            throwable -> {
                                Plop.e(throwable, "Error retrieving keyMaterial");
                                emitter.tryOnError(throwable);
                            }
                        );
                }, BackpressureStrategy.LATEST)
                .share()
                .subscribeOn(keyMaterialScheduler);

            // This subscriber caches the material, then clears the cache and the flowable once
            // keyStoreDuration has passed. It takes the one material and then ends.
            keyMaterialDisposable = keyMaterialFlowable
                .take(1)
                .map(keyMaterial -> {
                    // For example, with keyStoreDuration 30 and SECONDS, material retrieved at
                    // time t stays cached until t plus 30 s, unless an authentication or
                    // clearKeyMaterial drops it earlier.
                    cachedKeyMaterial = keyMaterial;
                    return keyMaterial;
                })
                .delay(keyStoreDuration, keyStoreTimeUnit)
                .doOnNext(nullKeyMaterial -> {
                    // Clearing both makes the next authentication start a fresh retrieval instead
                    // of joining this finished one.
                    cachedKeyMaterial = null;
                    keyMaterialFlowable = null;
                })
                .subscribe(
                    nullKeyMaterial -> Plop.d("keyMaterial deleted"),
                    throwable -> {
                        // A failed retrieval is not kept, so the next authentication retrieves again.
                        keyMaterialFlowable = null;
                        Plop.e("Error deleting keyMaterial");
                    }
                );
            }

        // Reached right after creating the retrieval and also while one is pending, so
        // authentications for the same pair during a retrieval wait for the same material. A
        // retrieval error fails the returned Single.
        return keyMaterialFlowable
            .firstOrError()
            .flatMap(keyMaterial -> {
                // Only success clears the fields here. After a failed authentication, material
                // cached by the expiry subscriber remains for a retry until keyStoreDuration
                // passes.
                return authenticateDesfire(desfireCommunication, virtualKey, publicKey, desfireWriteDataResponse, keyMaterial)
                    .doOnSuccess(state -> {
                                this.cachedKeyMaterial = null;
                                this.keyMaterialFlowable = null;
                });
            });
    }

    /**
     * Drops the cached or pending DESFire key material and stops its expiry.
     */
    private void clearKeyMaterial() {
        // Disposing cancels the pending delayed clearing and the expiry subscriber's own
        // subscription to the shared retrieval. Callers already waiting keep their own
        // subscriptions.
        if (keyMaterialDisposable != null) {
            keyMaterialDisposable.dispose();
        }
        cachedKeyMaterial = null;
        keyMaterialFlowable = null;
    }

    private Single<AuthenticationState> authenticateDesfire(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKey, byte[] publicKey, Single<DesfireWriteDataResponse> desfireWriteDataResponse, com.solraria.kaas.security.internal.KeyMaterial keyMaterial) {
        // zip subscribes to the write and the authentication, and emits the authentication state
        // only when both succeed. The write response is discarded, and an error from either fails
        // the result. getSharedDevicePublicKey must be non-null Base64 text here.
        return Single.zip(
            desfireWriteDataResponse,
            desfireProvider.startAuthentication(
                Base64.decode(virtualKey.getSharedDevicePublicKey().getBytes(), Base64.DEFAULT),
                keyMaterial.getPrivateKey(),
                publicKey,
                desfireCommunication),
        (writeResponse, authState) -> { return authState; });
    }

    /**
     * Set the KeyStore Duration for tests.
     */
    @Override
    public void setKeyStoreDurationDelayForTest(int keyStoreDurationDelayForTest) {
        // Changes the provider's delay before it emits key material (seconds in
        // KeyMaterialProviderImpl), not keyStoreDuration, which sets how long this class caches
        // it.
        keyMaterialProvider.setKeyStoreDuration(keyStoreDurationDelayForTest);
    }

    @Override
    public void resetDesfireAuthentication() {
        desfireProvider.reset();
    }

    @Override
    public void closeSession() {
        // Forwarding stops before the session closes, and setting null lets the next successful
        // openSession subscribe again.
        if(sessionDisposable != null) {
            sessionDisposable.dispose();
            sessionDisposable = null;
        }

        sessionProvider.closeSession();
    }

    @Override
    public Single<String> getPublicKey(boolean isEphemeral) {
        // Example: the PEM text "-----BEGIN PUBLIC KEY-----\nAB\nCD\n-----END PUBLIC KEY-----\n\0"
        // becomes "ABCD". The footer is removed only when the NUL character follows it, and the
        // last step removes the remaining newlines.
        return keyMaterialProvider.getKeyMaterial(isEphemeral ? false : true)
            .map(keyMaterial -> keyMaterial.getPublicKey())
            .map(publicKey -> new String(publicKey, StandardCharsets.UTF_8))
            .map(pem -> pem.replace("-----BEGIN PUBLIC KEY-----\n", ""))
            .map(pem -> pem.replace("\n-----END PUBLIC KEY-----\n\0", ""))
            .map(pem -> pem.replace("\n", ""));
    }

    @Override
    public Single<Vault.VaultState> checkVaultState() {
        return keyMaterialProvider.getKeyStoreState();
    }

}
