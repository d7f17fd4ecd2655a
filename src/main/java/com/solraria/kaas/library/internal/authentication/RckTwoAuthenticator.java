/*
 * Authenticates a BLE connection that must be an RckTwoBleConnection. It starts command forwarding
 * and background time sync, then waits for a sync result. Unless the key is already marked, it
 * pushes pending ECU messages, then opens a TLS session over the auth service. A successful
 * session marks the key and starts a subscription that resends ECU messages whenever new ones
 * appear. AtomicReferences hold start times set on subscribe and read on success for duration
 * logs. revoke closes the session and stops the forwarding, the synchronizer and the ECU
 * subscription.
 */
package com.solraria.kaas.library.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController.AuthenticationState;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.exception.ble.KaaSBleTimeSyncException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizer;
import com.solraria.kaas.library.preferences.KeyMarkStore;
import com.solraria.kaas.logging.Plop;
import com.shared.common.core.result.SendResult;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;

public final class RckTwoAuthenticator implements AuthenticationController {
    private final EcuCommandForwarder ecuCommandForwarder;
    private final SecurityController securityController;
    private final VirtualKeyPrivate virtualKey;
    private final EcuMessageSender ecuMessageSender;

    //Time synchronisation
    private final TimeSynchronizer timeSynchronizer;
    private final UserAuthenticationController userAuthController;
    private final VirtualKeyRepository keyRepository;
    /**
     * Non-null only after a successful authentication. revoke disposes it and skips it when null.
     */
    private Disposable ecuMessagesDisposable;
    private final KeyMarkStore keyMarkStore;

    public RckTwoAuthenticator(EcuMessageSender ecuMessageSender, EcuCommandForwarder ecuCommandForwarder,
                               TimeSynchronizer timeSynchronizer, SecurityController securityController,
                               VirtualKeyRepository keyRepository, KeyMarkStore keyMarkStore, VirtualKeyPrivate virtualKey) {
        this.ecuMessageSender = ecuMessageSender;
        this.ecuCommandForwarder = ecuCommandForwarder;
        this.timeSynchronizer = timeSynchronizer;
        this.securityController = securityController;
        // Read from the global KAAS instance and possibly null. RckTwoRetryHandler fails the retry
        // instead of prompting in that case.
        this.userAuthController = KAAS.shared.getUserAuthenticationController();
        this.keyRepository = keyRepository;
        this.keyMarkStore = keyMarkStore;
        this.virtualKey = virtualKey;
    }

    @Override
    public final Single<AuthenticationController.AuthenticationState> authenticate(KaasBleConnection connection) {
        AtomicReference<DateTime> tlsStartTime = new AtomicReference<>();
        // Passing any other connection type throws ClassCastException here.
        RckTwoBleConnection rckTwoConnection = (RckTwoBleConnection) connection;
        TransferService transferService = rckTwoConnection.getTransferService();
        AuthService authService = rckTwoConnection.getAuthService();
        // Called eagerly when authenticate runs, not on subscription. revoke is the only place
        // that stops it.
        this.ecuCommandForwarder.startForwarding(transferService, virtualKey);

        //Time synchronisation
        this.timeSynchronizer.startSync(transferService, virtualKey);

        AtomicReference<DateTime> timeSyncStartTime = new AtomicReference<>();
        // Unlike the request itself, the start time is recorded on subscribe, so the log measures
        // only the wait for the sync result.
        return this.timeSynchronizer.requestSync(transferService, virtualKey).doOnSubscribe(disposable -> timeSyncStartTime.set(new DateTime()))
                .doOnSuccess(syncState ->
                        Plop.d("[SPEED] [TIME SYNC] [%s]", Utils.parseToIntervalTime(timeSyncStartTime.get(), new DateTime()))
                ).flatMap(syncState -> {
                    switch (syncState) {
                        // Both "needed but no usable internet" states fail with
                        // KaaSBleTimeSyncException. Every other sync state continues.
                        case NEEDED_BUT_NO_INTERNET_CONNECTION:
                        case NEEDED_BUT_BAD_INTERNET_CONNECTION:
                            return Single.error(KaaSBleTimeSyncException::new);
                        default:
                            // A key marked by an earlier successful session skips the initial ECU
                            // message push.
                            if (keyMarkStore.isKeyMarked(virtualKey)) {
                                return authenticateTls(tlsStartTime, authService);
                            }
                            AtomicReference<DateTime> ecuSyncStartTime = new AtomicReference<>();
                            return this.ecuMessageSender.sendEcuMessages(transferService, virtualKey).doOnSubscribe(disposable -> ecuSyncStartTime.set(new DateTime()))
                                    .doOnSuccess(sendResult -> Plop.d("[SPEED] [ECU MSG SYNC] [%s]", Utils.parseToIntervalTime(ecuSyncStartTime.get(), new DateTime())))
                                    .flatMap(sendResult -> {
                                        // A partial ECU push is only logged, and TLS
                                        // authentication proceeds regardless.
                                        if (!sendResult.isSuccessful()) {
                                            Plop.w("Impossible to synchronize some ecu messages");
                                        }
                                        return authenticateTls(tlsStartTime, authService);
                                    });
                    }
                }).doOnSuccess(state -> {
                    // The ECU watcher starts only for a successful state. Failed or unknown states
                    // are returned without it.
                    if (state.isSuccessful()) {
                        ecuMessagesDisposable = this.ecuMessageSender.observeEcuMessages(virtualKey).flatMap(messages -> {
                            // An empty emission sends nothing and logs a successful SendResult.
                            if (!messages.isEmpty()) {
                                Plop.d("New ecu messages received");
                                return this.ecuMessageSender.sendEcuMessages(transferService, virtualKey).toFlowable();
                            }
                            return Flowable.just(new SendResult(true));
                        }).subscribe(sendResult -> Plop.d("Ecu messages successfully = %s sent to RCK2 ", sendResult.isSuccessful()),
                                e -> Plop.e(e, "An unexpected error occurred while ecu messages were retrieved"));
                    }
                });
    }


    /**
     * Reloads the virtual key and opens a TLS session with the third argument false, retrying
     * through RckTwoRetryHandler. It maps SUCCESSFUL to SUCCESSFUL, TLS_ALERT and INVALID_KEY to
     * AUTHENTICATION_FAILED, and any other state to ERROR_UNKNOWN.
     */
    private Single<AuthenticationController.AuthenticationState> authenticateTls(AtomicReference<DateTime> tlsStartTime, AuthService authService) {
        return keyRepository.getVirtualKey(virtualKey.getId(), virtualKey.isFlagClientDevicePublicKeyOnline()).flatMap(virtualKeyPrivate -> {
            AuthServiceTlsCommunication communication = new AuthServiceTlsCommunication(authService);
            return securityController.openSession(communication, virtualKeyPrivate, false)
                    .retryWhen(new RckTwoRetryHandler(userAuthController))
                    .map(state -> {
                        switch (state) {
                            case SUCCESSFUL:
                                return AuthenticationState.SUCCESSFUL;
                            case TLS_ALERT:
                            case INVALID_KEY:
                                return AuthenticationState.AUTHENTICATION_FAILED;
                            default:
                                return AuthenticationState.ERROR_UNKNOWN;
                        }
                    });
        }).doOnSubscribe(disposable -> tlsStartTime.set(new DateTime())).doOnSuccess(state -> {
            if (state.isSuccessful()) {
                // Only success marks the key. A failure leaves it unmarked, so the next run pushes
                // ECU messages first.
                keyMarkStore.markKey(virtualKey);
            }
            Plop.d("[SPEED] [TLS SESSION] [%s]", Utils.parseToIntervalTime(tlsStartTime.get(), new DateTime()));
        });
    }


    @Override
    public final void revoke() {
        // Stops the TLS session, then the forwarding and the synchronizer that authenticate
        // started eagerly. The ECU watcher is disposed only when one exists.
        this.securityController.closeSession();
        this.ecuCommandForwarder.stopForwarding();
        this.timeSynchronizer.stop();
        if (ecuMessagesDisposable != null) {
            ecuMessagesDisposable.dispose();
        }
    }
}
