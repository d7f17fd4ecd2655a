/*
 * Forwards commands read from a connected device to the repository. startForwarding subscribes to
 * notifications on matching resources and issues a GET for each one. Each successful response
 * becomes a Base64-encoded command tagged with the shared device id, and the commands are
 * collected over ten-second windows and handed to the repository in batches. The single
 * subscription field is the only shared state: starting again replaces the running pipeline, and
 * stopForwarding disposes it.
 */
package com.solraria.kaas.library.internal.ecu;

import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuCommandForwarder {
    private final EcuCommandRepository ecuCommandRepository;
    /**
     * Holds the running pipeline. It is null until the first startForwarding call and is left
     * disposed, not cleared, after stopping.
     */
    private Disposable ecuCommandRequestsSubscription;

    @Inject
    public EcuCommandForwarder(
            EcuCommandRepository ecuCommandRepository
    ) {
        this.ecuCommandRepository = ecuCommandRepository;
    }

    public void startForwarding(final TransferService transferService, final VirtualKeyPrivate virtualKey) {
        // Disposing any live pipeline first keeps at most one forwarding subscription per
        // instance, so a second start does not leave the old pipeline sending as well.
        if (ecuCommandRequestsSubscription != null && !ecuCommandRequestsSubscription.isDisposed()) {
            ecuCommandRequestsSubscription.dispose();
        }

        // Notifications are filtered by the pattern se/get/ followed by one or more digits 1 to 9,
        // for example se/get/12.
        ecuCommandRequestsSubscription = transferService.observeResource(
                new Notification.Builder("se\\/get\\/[1-9]+")
                        .build()
        ).map(ecuCommandRequest -> {
            URI uri;
            // Only RCK_2 modules are read back at the exact resource named in the notification;
            // every other module type is read at the fixed se/get resource.
            if (virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2) {
                uri = URI.create(ecuCommandRequest.getResource());
            } else {
                uri = URI.create("se/get");
            }
            return new Request.Builder(uri)
                    .get()
                    .timeout(5, TimeUnit.SECONDS)
                    .build();
        }).flatMap(ecuCommandRequest -> transferService
                .send(ecuCommandRequest)
                .toFlowable()
                .onErrorResumeNext(t -> {
                    // A failed send is logged and replaced by an empty stream, so one lost
                    // response does not terminate the whole notification subscription.
                    Plop.w(t);
                    return Flowable.empty();
                })
        ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .filter(ecuCommandResponse -> ecuCommandResponse.getErrorCode().isSuccessful())
                .map(ecuCommandResponse -> {
                    // Responses without a successful error code were dropped by the filter above,
                    // so only good payloads become commands.
                    final EcuCommandPrivate ecuCommand = new EcuCommandPrivate();
                    ecuCommand.setSharedDeviceId(virtualKey.getSharedDeviceId());
                    ecuCommand.setEncodedCommand(Base64.encodeToString(ecuCommandResponse.getContent(), Base64.NO_WRAP));
                    return ecuCommand;
                }).buffer(10, TimeUnit.SECONDS)
                .flatMap(ecuCommands -> {
                    // The ten-second buffer emits a list for every window, including empty ones
                    // when no command arrived; those map to true without calling the repository.
                    if (!ecuCommands.isEmpty()) {
                        Plop.d("Sending %d ecu commands to Keycore...", ecuCommands.size());

                        // A false batch result is only logged; the pipeline carries on and that
                        // batch is not sent again.
                        return ecuCommandRepository
                                .sendEcuCommands(ecuCommands)
                                .toFlowable()
                                .doOnNext(result -> {
                                    if (result) {
                                        Plop.i("Ecu commands was successfully sent to Keycore");
                                    } else {
                                        Plop.w("Ecu commands was not successfully sent to Keycore");
                                    }
                                });
                    } else {
                        return Flowable.just(true);
                    }
                })
                .subscribe(result -> {
                }, Plop::e);
    }

    /**
     * Can be called before any start or more than once, since it only disposes a pipeline that is
     * still live.
     */
    public void stopForwarding() {
        if (ecuCommandRequestsSubscription != null && !ecuCommandRequestsSubscription.isDisposed()) {
            ecuCommandRequestsSubscription.dispose();
        }
    }
}
