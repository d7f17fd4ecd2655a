package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carries whole messages over one characteristic: writes go to it, notifications come from it.
 * A message is cut into segments that fit the MTU; each segment starts with one header byte whose
 * bit 7 marks the last segment of a message and whose low 7 bits count segments modulo 128 (from
 * 0 for each message). Messages are written one after another, never interleaved.
 */
public final class SegProtocol {

    /** ATT write header (opcode and handle) that the MTU includes. */
    private static final int ATT_HEADER = 3;
    private static final int LAST_SEGMENT = 0x80;
    private static final int COUNTER_MASK = 0x7F;

    private final RxBleConnection connection;
    private final UUID characteristic;
    private final int segmentPayload;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Scheduler writeScheduler = Schedulers.from(writer);
    private final FlowableProcessor<byte[]> messages = PublishProcessor.<byte[]>create().toSerialized();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int expectedCounter = 0;
    private Disposable notifications;

    public SegProtocol(RxBleConnection connection, UUID characteristic, int mtu) {
        this.connection = connection;
        this.characteristic = characteristic;
        this.segmentPayload = mtu - ATT_HEADER - 1;
    }

    /**
     * Turns notifications on; completes once the device accepted that and the segments are
     * listened to, so that no answer to a first request is missed.
     */
    public Completable open() {
        return Completable.create(emitter -> notifications = connection.setupNotification(characteristic)
                .flatMap(observable -> observable.mergeWith(Completable.fromAction(emitter::onComplete)))
                .subscribe(this::onSegment, throwable -> {
                    emitter.tryOnError(throwable);
                    messages.onError(throwable);
                }));
    }

    public void close() {
        if (notifications != null) {
            notifications.dispose();
        }
        writer.shutdownNow();
        messages.onComplete();
    }

    /**
     * Writes the message; the Single succeeds with the message once its last segment is written.
     */
    public Single<byte[]> send(byte[] message) {
        return Single.fromCallable(() -> {
            int counter = 0;
            int offset = 0;
            do {
                int length = Math.min(segmentPayload, message.length - offset);
                byte[] segment = new byte[length + 1];
                boolean last = offset + length >= message.length;
                segment[0] = (byte) ((last ? LAST_SEGMENT : 0) | (counter & COUNTER_MASK));
                System.arraycopy(message, offset, segment, 1, length);
                connection.writeCharacteristic(characteristic, segment).blockingGet();
                offset += length;
                counter++;
            } while (offset < message.length);
            return message;
        }).subscribeOn(writeScheduler);
    }

    /**
     * Every whole message the device sends, from subscription on.
     */
    public Flowable<byte[]> receive() {
        return messages.onBackpressureBuffer();
    }

    /**
     * A segment out of order drops the message it belongs to.
     */
    private synchronized void onSegment(byte[] segment) {
        if (segment.length == 0) {
            return;
        }
        int counter = segment[0] & COUNTER_MASK;
        if (counter != expectedCounter) {
            pending.reset();
            expectedCounter = 0;
            if (counter != 0) {
                return;
            }
        }
        pending.write(segment, 1, segment.length - 1);
        expectedCounter = (counter + 1) & COUNTER_MASK;
        if ((segment[0] & LAST_SEGMENT) != 0) {
            byte[] message = pending.toByteArray();
            pending.reset();
            expectedCounter = 0;
            messages.onNext(message);
        }
    }
}
