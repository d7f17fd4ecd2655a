/*
 * Delivers stored ECU messages for one shared device to that device over a transfer service.
 * sendEcuMessages takes the first list the repository emits and asks the device for the last
 * message id it holds. It keeps only messages with a higher serial number, sorts them in ascending
 * order, posts them one at a time and folds the responses into a single SendResult. The messageId
 * field carries the last id read across calls. observeEcuMessages exposes the repository stream on
 * its own scheduler without sending anything.
 */
package com.solraria.kaas.library.internal.ecu;

import android.util.Base64;

import com.shared.common.core.result.SendResult;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuMessageSender {
    private static final URI msgIdResourceUri = URI.create("se/msg_id");
    private static final URI setResourceUri = URI.create("se/set");

    private final EcuMessageRepository repository;
    private final Scheduler scheduler;
    /**
     * Last message id reported by the device. It starts at 0 and keeps its previous value whenever
     * a msg_id read is skipped or unsuccessful, so a later call may filter with an older id.
     */
    private long messageId = 0L;

    @Inject
    public EcuMessageSender(EcuMessageRepository repository) {
        this.repository = repository;
        this.scheduler = Schedulers.newThread();
    }

    // Reads the last message id known by the device and sends only newer messages, in serial order
    public Single<SendResult> sendEcuMessages(TransferService transferService, final VirtualKeyPrivate virtualKey) {
        return repository
                .getEcuMessages(virtualKey.getSharedDeviceId())
                .doOnNext(unsentEcuMessages -> {
                    Plop.d("KaaS SDK retrieved %d ecu messages from internal database.", unsentEcuMessages.size());
                })
                .firstOrError()
                .flatMap(unsentEcuMessages -> {
                    // The msg_id resource is queried only when there is something to send; with an
                    // empty list the stored id stays as it is.
                    if (!unsentEcuMessages.isEmpty()) {
                        return transferService.send(
                                new Request.Builder(
                                        msgIdResourceUri
                                ).get().build()
                        ).map(response -> {
                            if (response.getErrorCode().isSuccessful()) {
                                // An unsuccessful reply leaves messageId unchanged rather than
                                // resetting it to zero.
                                messageId = Utils.uint32(response.getContent());
                            }
                            Plop.d("Message id is %d", messageId);
                            return unsentEcuMessages;
                        });
                    } else {
                        return Single.just(unsentEcuMessages);
                    }
                })
                .map(unsentEcuMessages -> {
                    List<EcuMessagePrivate> result = new ArrayList<>();
                    for (EcuMessagePrivate unsentEcuMessage : unsentEcuMessages) {
                        // Example: with messageId 5 and stored serials 3, 7 and 6, serial 3 is
                        // dropped because it is not above the device's id, and 7 and 6 remain.
                        if (unsentEcuMessage.getSerialNumber() > messageId) {
                            result.add(unsentEcuMessage);
                        }
                    }
                    Plop.v("KaaS SDK will send %d to the device", result.size());
                    return result;
                })
                .map(msgs -> {
                    // Sorting by serial number turns 7, 6 into 6, 7, so messages are posted in
                    // ascending serial order.
                    Collections.sort(msgs, (o1, o2) -> Long.compare(o1.getSerialNumber(), o2.getSerialNumber()));
                    return msgs;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flattenAsObservable(orderedEcuMessages -> orderedEcuMessages)
                .map(ecuMessage -> {
                    Plop.v("Sending ecu message: (%d)", ecuMessage.getSerialNumber());
                    // Each message is stored Base64 encoded and is decoded back to raw bytes
                    // before being posted to se/set with an eight-second timeout. The concatMap
                    // below waits for each response before sending the next request. An error
                    // signalled by a send ends the Single with that error.
                    return new Request.Builder(setResourceUri)
                            .post(Base64.decode(ecuMessage.getEncodedMessage(), Base64.DEFAULT))
                            .timeout(8000, TimeUnit.MILLISECONDS)
                            .build();
                })
                .concatMap(request -> transferService.send(request).toObservable())
                .toList()
                .map(transferResponses -> new SendResult(EcuMessageSender.allSucceeded(transferResponses)));
    }

    /**
     * Observes the ecu messages that need to be sent to the device
     *
     * @param virtualKey bound Virtual Key
     * @return observable stream forwarding the ecu messages
     */
    public Flowable<List<EcuMessagePrivate>> observeEcuMessages(final VirtualKeyPrivate virtualKey) {
        // Lists that the repository emits while the subscriber has no outstanding demand are
        // dropped. Subscription happens on the scheduler created in the constructor.
        Plop.d("Observing ecu messages from Keycore started...");
        return repository
                .getEcuMessages(virtualKey.getSharedDeviceId())
                .onBackpressureDrop()
                .subscribeOn(scheduler);
    }

    private static boolean allSucceeded(final List<Response> transferResponses) {
        // An empty list counts as success, so a call with nothing newer than messageId yields a
        // successful SendResult.
        if (transferResponses.isEmpty()) return true;
        boolean failed = false;
        for (final Response transferResponse : transferResponses) {
            // Any response whose error code differs from NO_ERROR marks the whole batch as failed,
            // but the loop still checks every response.
            if (transferResponse.getErrorCode() != SegProtocolError.NO_ERROR) {
                failed = true;
            }
        }
        return !failed;
    }
}
