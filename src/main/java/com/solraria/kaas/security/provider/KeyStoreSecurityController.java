/*
 * Adapts the key provider, the TLS and Desfire clients and the security core to the
 * SecurityController calls, turning their results into this controller's own result enums and
 * states. Every key lookup here goes through getKeyPair, which can add a test delay before
 * provider.getKeyPair emits. After a successful TLS open or Desfire authentication, the matching
 * client read stream is subscribed once and its records are pushed into a PublishProcessor.
 * tlsDataReceived and desfireDataReceived return those processors, so callers can subscribe before
 * any session exists. closeSession drops the TLS subscription before closing the client, and
 * updateTlsCommunication reuses the slot-prefix choice from the last openSession.
 */
package com.solraria.kaas.security.provider;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.security.Utils;
import com.solraria.kaas.security.core.DesfireStatus;
import com.solraria.kaas.security.core.EccSignatureResult;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.core.TlsHandshakeResult;
import com.solraria.kaas.security.core.TlsStatus;
import com.solraria.kaas.security.internal.KeyMaterial;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.tls.PrefixedTlsChannel;
import com.solraria.kaas.security.internal.di.Injector;
import com.solraria.kaas.security.provider.desfire.AuthenticationState;
import com.solraria.kaas.security.provider.desfire.DesfireClient;
import com.solraria.kaas.security.provider.tls.TlsClient;
import com.solraria.kaas.security.provider.tls.TlsState;
import com.solraria.kaas.security.provider.vault.Vault;
import com.solraria.kaas.security.routing.RoutingController;
import com.solraria.kaas.security.routing.RoutingControllerImpl;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;
import com.solraria.kaas.security.routing.desfire.DesfireWriteDataRequest;
import com.solraria.kaas.security.routing.desfire.DesfireWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class KeyStoreSecurityController extends BaseSecurityController {

    @Inject
    TlsClient tlsClient;

    @Inject
    DesfireClient desfireClient;

    @Inject
    Provider provider;

    @Inject
    RxSecurityCore securityCore;

    /**
     * These processors keep no history: a subscriber sees only records that arrive after it
     * subscribes. An error forwarded from a client read stream terminates the processor, and from
     * then on subscribers receive only that error.
     */
    private PublishProcessor<UnencryptedData> tlsRxUnencryptedDataPublisher = PublishProcessor.create();
    private PublishProcessor<UnencryptedData> desfireRxUnencryptedDataPublisher = PublishProcessor.create();

    /**
     * Null means this controller is not subscribed to the client's read stream. It is set after a
     * successful TLS open or Desfire authentication; the TLS one is cleared in closeSession.
     */
    private Disposable tlsRxRecordDisposable;
    private Disposable desfireRxRecordDisposable;

    /**
     * Whether session frames carry the slot id byte, as chosen by the last openSession.
     */
    private boolean prefixSlotId = true;

    /**
     * Seconds every key-pair read waits before it is used; set only by tests.
     */
    private int keyStoreDurationDelay = 0;

    /**
     * The inject call must come first, because tlsClient is null until the component fills the
     * fields. The handshake timeout and retry settings are then handed to the TLS client.
     */
    public KeyStoreSecurityController(final Context context, final int handshakeTimeout,
                                      final TimeUnit handshakeTimeoutUnit, final int handshakeRetryCount,
                                      final int handshakeRetryDelay, final TimeUnit handshakeRetryDelayUnit) {
        super(context);
        Injector.getComponent().inject(this);
        tlsClient.setHandshakeTimeout(handshakeTimeout, handshakeTimeoutUnit);
        tlsClient.setTlsHandshakeRetryStrategy(handshakeRetryCount,
                handshakeRetryDelay, handshakeRetryDelayUnit);
    }

    @Override
    public Single<InitResult> initProvider(final boolean isLockCcc) {
        // The key lookup always uses getKeyPair(false), whatever isLockCcc is. A null key material
        // maps to ERROR_NOT_HARDWARE_BACKED and any other value maps to SUCCESSFUL. An error from
        // initialization or from the lookup is emitted as an error, not as an InitResult.
        return provider.initialize(isLockCcc)
                .flatMap(initialized -> getKeyPair(false))
                .map(keyMaterial -> {
                    if (null == keyMaterial) {
                        return InitResult.ERROR_NOT_HARDWARE_BACKED;
                    }

                    return InitResult.SUCCESSFUL;
                });
    }


    @Override
    public Single<byte[]> signData(boolean isLockCcc, byte[] message) {
        // The flag is inverted before the lookup, so isLockCcc true asks the provider for
        // getKeyPair(false), which KeystoreProvider maps to UNPROTECTED_KEYPAIR. Because the
        // lookup runs inside flatMap, it happens on subscription rather than when signData is
        // called.
        return Single.just(isLockCcc)
                .flatMap(lockCcc -> getKeyPair(!lockCcc))
                .map(KeyMaterial::getPrivateKey)
                .flatMap(privateKey -> securityCore.eccGenerateSignature(privateKey, message));
    }

    @Override
    public Single<Boolean> verifyData(byte[] publicKey, byte[] message, byte[] signature) {
        return securityCore.eccVerifySignature(publicKey, message, signature)
                .map(eccSignatureResultToBoolean());
    }

    @Override
    public Flowable<TlsState> tlsStateChanged() {
        return securityCore.tlsSessionStatusChanged()
                .map(mapToTlsState());
    }

    @Override
    public Flowable<AuthenticationState> desfireAuthenticationStateChanged() {
        return securityCore.desfireAuthenticationStatusChanged()
                .map(mapToAuthenticationState());
    }

    @Override
    public Single<TlsState> getTlsState() {
        return securityCore.tlsStatus()
                .map(mapToTlsState());
    }

    @Override
    public Single<OperationResult> tlsWriteData(byte[] message) {
        // The session state is checked first. Any status other than OPEN returns
        // TLS_SESSION_CLOSED without calling writeData. A write whose result is not successful
        // becomes ERROR_UNKNOWN.
        return tlsClient.getSessionState()
                .flatMap(state -> {
                    if (state.getStatus() == TlsStatus.SessionStatus.OPEN) {
                        return tlsClient.writeData(message)
                                .map(result -> {
                                    if (!result.isSuccessful()) {
                                        return OperationResult.ERROR_UNKNOWN;
                                    } else {
                                        return OperationResult.SUCCESSFUL;
                                    }
                                });
                    } else {
                        return Single.just(OperationResult.TLS_SESSION_CLOSED);
                    }
                });
    }

    /**
     * Any unsuccessful handshake collapses into ERROR_UNKNOWN, so callers cannot tell failure
     * kinds apart from the SessionResult.
     */
    private static Function<TlsHandshakeResult, SessionResult> tlsHandshakeResultToSessionResult() {
        return result -> {
            if (result.isSuccessful()) {
                return SessionResult.SUCCESSFUL;
            }
            return SessionResult.ERROR_UNKNOWN;
        };
    }

    /**
     * Only OK maps to true. INVALID_KEY, INVALID and any other code all map to false, so a bad key
     * and a bad signature look the same to callers.
     */
    private static Function<EccSignatureResult, Boolean> eccSignatureResultToBoolean() {
        return result -> {
            switch (result.getResult()) {
                case EccSignatureResult.OK:
                    return Boolean.TRUE;
                case EccSignatureResult.INVALID_KEY:
                case EccSignatureResult.INVALID:
                default:
                    return Boolean.FALSE;
            }
        };
    }

    /**
     * Each part of the core status is looked up in the matching TlsState enum through its value().
     * Session status, alert level and alert description are converted independently.
     */
    private static Function<TlsStatus, TlsState> mapToTlsState() {
        return status -> TlsState.build(
                TlsState.SessionState.valueOf(status.getStatus().value()),
                TlsState.AlertLevel.valueOf(status.getLevel().value()),
                TlsState.AlertDescription.valueOf(status.getDescription().value())
        );
    }

    private static Function<DesfireStatus, AuthenticationState> mapToAuthenticationState() {
        return status -> AuthenticationState.build(
                AuthenticationState.AuthenticationStatus.valueOf(status.getStatus().value()),
                AuthenticationState.AuthenticationError.valueOf(status.getError().value())
        );
    }

    /**
     * The null check keeps repeated successful opens from subscribing twice. Records are wrapped
     * in UnencryptedData and handed to the processor, and read errors are forwarded to it.
     */
    private void subscribeForTlsRxRecord() {
        if (null == tlsRxRecordDisposable) {
            this.tlsRxRecordDisposable = tlsClient.readData().map(UnencryptedData::new)
                    .subscribe(tlsRxUnencryptedDataPublisher::onNext, tlsRxUnencryptedDataPublisher::onError);
        }
    }

    /**
     * Works the same way as the TLS subscription, but nothing shown here disposes or clears this
     * subscription.
     */
    private void subscribeForDesfireRxRecord() {
        if (null == desfireRxRecordDisposable) {
            desfireRxRecordDisposable = desfireClient.readData().map(UnencryptedData::new)
                    .subscribe(desfireRxUnencryptedDataPublisher::onNext, desfireRxUnencryptedDataPublisher::onError);
        }
    }

    @Override
    public Flowable<UnencryptedData> tlsDataReceived() {
        return tlsRxUnencryptedDataPublisher;
    }

    @Override
    public Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate virtualKey) {
        return desfireRxUnencryptedDataPublisher;
    }

    @Override
    public void reset() {
        // Only the provider's storage and vault are reset. Open sessions and read subscriptions
        // are left as they are.
        provider.reset();
    }

    @Override
    public Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey, boolean prefixSlotId) {
        // The choice is stored before the key lookup, so a later updateTlsCommunication uses it
        // even if this open fails.
        this.prefixSlotId = prefixSlotId;
        // A missing shared key is passed to the TLS client as a null peer key rather than failing
        // here.
        final byte[] peerPublicKey = virtualKey.getSharedDevicePublicKey() != null
                ? Base64.decode(virtualKey.getSharedDevicePublicKey(), Base64.DEFAULT) : null;
        // When the online flag is true, the lookup asks for getKeyPair(false), the unprotected
        // pair. When it is false, the lookup asks for the protected pair.
        return getKeyPair(!virtualKey.isFlagClientDevicePublicKeyOnline())
                .flatMap(keyMaterial -> tlsClient.openSession(
                        keyMaterial.getPrivateKey(),
                        peerPublicKey,
                        routingController(tlsCommunication, virtualKey, prefixSlotId)))
                .doOnSuccess(result -> {
                    // After a failed handshake the read stream is not subscribed, so
                    // tlsDataReceived gets no records until a later open succeeds.
                    if (result.isSuccessful()) {
                        subscribeForTlsRxRecord();
                    }
                })
                .map(tlsHandshakeResultToSessionResult());
    }

    /**
     * Replaces the TLS client's routing controller without reopening the session. The slot id is
     * read afresh from the given virtual key.
     */
    @Override
    public void updateTlsCommunication(final TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey) {
        // Framed as the last openSession chose.
        tlsClient.updateRoutingController(routingController(tlsCommunication, virtualKey, prefixSlotId));
    }

    @Override
    public Single<AuthenticationState> startDesfireAuthentication(DesfireCommunication desfireCommunication,
                                                                  VirtualKeyPrivate virtualKey, byte[] transportKey) {
        // The serial number is cast to int and split into four bytes, which become the four fields
        // of the write request.
        byte[] serialNumberArray = Utils.intToByteArray((int) virtualKey.getSerialNumber(), Utils.INT32);
        // This Single is only built here. It is subscribed inside Single.zip together with the
        // authentication, its response is discarded, and an error from either side fails the whole
        // result.
        Single<DesfireWriteDataResponse> writeDataResponseSingle = desfireCommunication.writeData(DesfireWriteDataRequest.build(serialNumberArray[0], serialNumberArray[1], serialNumberArray[2], serialNumberArray[3]));
        return getKeyPair(!virtualKey.isFlagClientDevicePublicKeyOnline())
                .flatMap(keyMaterial -> Single.zip(writeDataResponseSingle,
                        desfireClient.startAuthentication(
                                Base64.decode(virtualKey.getSharedDevicePublicKey().getBytes(), Base64.DEFAULT),
                                keyMaterial.getPrivateKey(), transportKey, desfireCommunication),
                        (response, state) -> state))
                .doOnSuccess(state -> {
                    if (state.isSuccessful()) {
                        // The read stream is subscribed only after a successful authentication.
                        subscribeForDesfireRxRecord();
                    }
                });
    }

    @Override
    public void resetDesfireAuthentication() {
        desfireClient.reset();
    }

    private BiFunction<DesfireWriteDataResponse, KeyMaterial, KeyMaterial> merge() {
        return (desfireWriteDataResponse, keyMaterial) -> {
            desfireWriteDataResponse.isSuccessful();
            return keyMaterial;
        };
    }

    @Override
    public void closeSession() {
        // Disposing before closeSession stops records from reaching the processor. Resetting the
        // field to null lets the next successful openSession subscribe again.
        if (tlsRxRecordDisposable != null) {
            tlsRxRecordDisposable.dispose();
            tlsRxRecordDisposable = null;
        }
        tlsClient.closeSession();
    }

    @Override
    public Single<String> getPublicKey(final boolean oldKey) {
        // oldKey true selects getKeyPair(false). The PEM bytes are stripped of the header, the
        // footer that is followed by a NUL character, and every newline. For example, "-----BEGIN
        // PUBLIC KEY-----\nAB\nCD\n-----END PUBLIC KEY-----\n\0" becomes "ABCD".
        return getKeyPair(!oldKey)
                .map(KeyMaterial::getPublicKey)
                .map(publicKey -> new String(publicKey, StandardCharsets.UTF_8)
                        .replace("-----BEGIN PUBLIC KEY-----\n", "")
                        .replace("\n-----END PUBLIC KEY-----\n\0", "")
                        .replace("\n", ""));
    }

    @Override
    public void setKeyStoreDurationDelayForTest(int keyStoreDurationDelayForTest) {
        this.keyStoreDurationDelay = keyStoreDurationDelayForTest;
    }

    private Single<KeyMaterial> getKeyPair(boolean lockCcc) {
        final Single<KeyMaterial> keyPair = provider.getKeyPair(lockCcc);
        // A delay of 3 holds each key-pair emission back by 3 seconds, on RxJava's computation
        // scheduler by default. A value of 0 or less returns the provider's Single unchanged.
        return keyStoreDurationDelay > 0 ? keyPair.delay(keyStoreDurationDelay, TimeUnit.SECONDS) : keyPair;
    }

    /**
     * A missing slot id becomes slot 0, and the id is narrowed to a byte, so it wraps: 257 becomes
     * 1 and 200 becomes -56. Without the prefix, frames carry no slot byte in either direction.
     */
    private static RoutingController routingController(TlsCommunication tlsCommunication,
                                                       VirtualKeyPrivate virtualKey, boolean prefixSlotId) {
        final byte slotId = Utils.isNull(virtualKey.getSlotId()) ? 0 : virtualKey.getSlotId().byteValue();
        return prefixSlotId ? new RoutingControllerImpl(tlsCommunication, slotId)
                : new PrefixedTlsChannel(tlsCommunication, false, slotId);
    }

    @Override
    public Single<Vault.VaultState> checkVaultState() {
        return provider.checkVaultState();
    }
}
