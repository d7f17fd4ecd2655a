/*
 * Bridges a DESFIRE authentication between the RxSecurityCore engine and an external
 * DesfireCommunication channel. startAuthentication first wires three subscriptions: channel
 * payloads are fed into the core, core output is written back to the channel, and status changes
 * are logged. It then asks the core to authenticate and maps the resulting status to an
 * AuthenticationState. The wiring is held in a CompositeDisposable shared by startAuthentication
 * and reset, so each new authentication replaces the previous bridge and reset tears it down.
 */
package com.solraria.kaas.security.provider.desfire;

import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.security.core.DesfireStatus;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;
import com.solraria.kaas.security.routing.desfire.DesfireDataContainer;
import com.solraria.kaas.security.routing.desfire.DesfireWriteDataRequest;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class DesfireClientImpl implements DesfireClient {

    private final RxSecurityCore rxSecurityCore;
    private final Scheduler scheduler;
    /**
     * Holds the three bridge subscriptions of the current session; it is cleared rather than
     * disposed, so it can be refilled by the next startAuthentication.
     */
    private CompositeDisposable compositeDisposable;

    @Inject
    public DesfireClientImpl(RxSecurityCore rxSecurityCore) {
        this.rxSecurityCore = rxSecurityCore;
        // Schedulers.single() is a single shared worker thread, so channel input, core output and
        // status logging are handled one at a time and never in parallel.
        this.scheduler = Schedulers.single();
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public Single<AuthenticationState> startAuthentication(byte[] peerPublicKey,
                                                                   byte[] privateKey,
                                                                   byte[] transportKey,
                                                                   DesfireCommunication desfireCommunication) {
        // Runs eagerly at call time, not when the returned Single is subscribed, so the channel is
        // already bridged before the handshake traffic starts.
        subscribeForDesfireData(desfireCommunication);
        return rxSecurityCore.desfireStartAuthentication(peerPublicKey, privateKey, transportKey)
                             .map(mapToAuthenticationState());
    }

    @Override
    public Single<DesfireStatus> getAuthenticationStatus() {
        return rxSecurityCore.desfireStatus();
    }

    @Override
    public void reset() {
        // Fire-and-forget: the reset result is only logged, and the bridge is cleared right away
        // without waiting for the core to confirm.
        rxSecurityCore.desfireReset()
                      .subscribe(closed -> Plop.i("Desfire session closed"), throwable -> Plop.e(throwable, "Desfire session cannot be closed!"));
        compositeDisposable.clear();
    }

    @Override
    public Flowable<byte[]> readData() {
        return rxSecurityCore.desfireDataReceived();
    }

    private void subscribeForDesfireData(DesfireCommunication desfireCommunication) {
        // Drops any bridge left from an earlier authentication, so repeated calls never leave two
        // pipelines feeding the same core.
        compositeDisposable.clear();

        // Inbound path: each container's payload is handed to the core. An error ends this
        // subscription, and the channel stays unbridged until the next startAuthentication.
        Disposable desfireControllerInputSub = desfireCommunication.dataReceived()
                                                                  .subscribeOn(scheduler)
                                                                  .observeOn(scheduler)
                                                                  .map(DesfireDataContainer::getPayload)
                                                                  .flatMap(data -> rxSecurityCore.desfireIOInput(data).toFlowable())
                                                                  .subscribe(desfireIoInputResult -> Plop.i("Desfire data received with result %s", desfireIoInputResult.toString()),
                                                                             throwable -> Plop.e(throwable, "Desfire data failed to be received!"));

        // Outbound path: each core output is wrapped in a write request and sent on the channel.
        // As with input, a failed write terminates the stream.
        Disposable desfireControllerOutputSub = rxSecurityCore.desfireIOOutput()
                                                              .observeOn(scheduler)
                                                              .map(DesfireWriteDataRequest::build)
                                                              .flatMap(desfireDataMessage -> desfireCommunication.writeData(desfireDataMessage).toFlowable())
                                                              .subscribe(desfireDataResponse -> Plop.i("Desfire data sent with result %s", desfireDataResponse.getState()),
                                                                         throwable -> Plop.e(throwable, "Desfire data failed to be sent!"));

        Disposable desfireStateChangedSub = rxSecurityCore.desfireAuthenticationStatusChanged()
                                                          .observeOn(scheduler)
                                                          .subscribe(desfireAuthenticationStatus -> Plop.d("Desfire authentication state changed to %s", desfireAuthenticationStatus.toString()),
                                                                     throwable -> Plop.e(throwable, "Desfire authentication state failed!"));

        compositeDisposable.addAll(desfireControllerInputSub, desfireControllerOutputSub, desfireStateChangedSub);
    }

    /**
     * Converts the core status to the public model by passing the value() of the status and error
     * enums to valueOf, so both pairs of types must share constant names.
     */
    private static Function<DesfireStatus, AuthenticationState> mapToAuthenticationState() {
        return desfireStatus -> AuthenticationState.build(AuthenticationState.AuthenticationStatus.valueOf(desfireStatus.getStatus().value()),
                                                          AuthenticationState.AuthenticationError.valueOf(desfireStatus.getError().value()));
    }
}
