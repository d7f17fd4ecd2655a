/*
 * Bridges a DESFire authentication between a DesfireCommunication channel and the RxSecurityCore
 * connection. authenticate first wires three subscriptions: payloads arriving on the channel are
 * fed into the core, requests the core emits are built and written back to the channel, and core
 * state changes are logged. Only then does it return the core's start-authentication call, mapped
 * to an AuthenticationState. Every authenticate call and close clears the one CompositeDisposable
 * that holds these subscriptions, so an instance relays for one channel at a time.
 */
package com.solraria.kaas.core.security.session.desfire;

import com.solraria.kaas.security.provider.desfire.AuthenticationState;
import com.solraria.kaas.security.routing.desfire.DesfireCommunication;
import com.solraria.kaas.security.routing.desfire.DesfireDataContainer;
import com.solraria.kaas.security.routing.desfire.DesfireWriteDataRequest;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * This class is the default implementation of the DesfireAuthenticator interface.
 * Using this class the user can perform a DESFire authentication, exchanging
 * the data through a DesfireCommunication.
 */
public final class DesfireSession implements DesfireAuthenticator {

    private final RxSecurityCore connection;
    /**
     * Schedulers.single() is RxJava's shared single-thread scheduler, so relay work runs one task
     * at a time in arrival order.
     */
    private final Scheduler scheduler;
    /**
     * Holds the relay subscriptions of the current channel; clear() disposes them but leaves the
     * container usable for the next call, unlike dispose().
     */
    private CompositeDisposable disposables;

    @Inject
    public DesfireSession(RxSecurityCore connection) {
        this.connection = connection;
        scheduler = Schedulers.single();
        disposables = new CompositeDisposable();
    }

    @Override
    public final Single<AuthenticationState> authenticate(byte[] sVT, byte[] pCDCap2, byte[] relayServerCapability, DesfireCommunication desfireCommunication) {
        // Drops the relays of any previous channel before the new ones are wired.
        disposables.clear();
        // The relays start at call time, before the caller subscribes to the returned Single. An
        // error ends a relay for good, and only the next authenticate call creates it again.
        Disposable downDisposable = desfireCommunication.dataReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .map(DesfireDataContainer::getPayload)
                .flatMap(data -> connection.desfireIOInput(data).toFlowable())
                .subscribe(result -> Plop.i("Desfire data received with result %s", result.toString()),
                        e -> Plop.e(e, "Desfire data failed to be received!")
                );

        // Each request the core emits is turned into a DesfireWriteDataRequest before it is
        // written to the channel.
        Disposable upDisposable = connection.desfireIOOutput()
                .observeOn(scheduler)
                .map(DesfireWriteDataRequest::build)
                .flatMap(data -> desfireCommunication.writeData(data).toFlowable())
                .subscribe(result -> Plop.i("Desfire data sent with result %s", result.getState()),
                        e -> Plop.e(e, "Desfire data failed to be sent!")
                );

        Disposable stateDisposable = connection.desfireAuthenticationStatusChanged()
                .observeOn(scheduler)
                .subscribe(state -> Plop.d("Desfire authentication state changed to %s", state.toString()),
                        e -> Plop.e(e, "Desfire authentication state failed!")
                );

        disposables.addAll(downDisposable, upDisposable, stateDisposable);

        // Status and error are translated by their numeric codes.
        return connection.desfireStartAuthentication(sVT, pCDCap2, relayServerCapability)
                .map(status -> AuthenticationState.build(
                        AuthenticationState.AuthenticationStatus.valueOf(status.getStatus().value()),
                        AuthenticationState.AuthenticationError.valueOf(status.getError().value())
                ));
    }

    @Override
    public final void close() {
        // The reset runs fire-and-forget: its subscription is not kept in disposables, and the
        // clear below does not wait for it to finish.
        connection.desfireReset().subscribe(
                isClosed -> Plop.i("Desfire session closed"),
                e -> Plop.e(e, "Desfire session cannot be closed!")
        );

        disposables.clear();
    }

}
