package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests on the device's resources and the device's notifications, over the transfer
 * characteristic. Each message is
 * {@code [kind][token][code][resource length][resource (ASCII)][content]}: kind 0x01 GET and
 * 0x02 POST from the phone, 0x81 a response (carrying the request's token and a SegProtocolError
 * code) and 0x82 a notification (token and code 0) from the device.
 */
public final class TransferService {

    static final int KIND_RESPONSE = 0x81;
    static final int KIND_NOTIFICATION = 0x82;
    private static final int HEADER = 4;

    private final SegProtocol channel;
    private final AtomicInteger lastToken = new AtomicInteger();

    TransferService(SegProtocol channel) {
        this.channel = channel;
    }

    /**
     * Fails with TimeoutException when no response comes within the request's timeout.
     */
    public Single<Response> send(Request request) {
        return Single.defer(() -> {
            int token = lastToken.updateAndGet(last -> last % 255 + 1);
            byte[] message = encode(request.getMethod().getCode(), token, request.getUri().toString(), request.getContent());
            // The reply stream is subscribed before the write starts, so no answer is missed.
            Flowable<Response> reply = channel.receive()
                    .filter(incoming -> kind(incoming) == KIND_RESPONSE && (incoming[1] & 0xFF) == token)
                    .map(TransferService::decode);
            return Flowable.merge(reply, channel.send(message).ignoreElement().<Response>toFlowable())
                    .firstOrError()
                    .timeout(request.getTimeoutMillis(), TimeUnit.MILLISECONDS);
        });
    }

    /**
     * The device's notifications for the matching resources, from subscription on.
     */
    public Flowable<Response> observeResource(Notification notification) {
        return channel.receive()
                .filter(incoming -> kind(incoming) == KIND_NOTIFICATION)
                .map(TransferService::decode)
                .filter(response -> notification.matches(response.getResource()));
    }

    private static int kind(byte[] message) {
        return message.length < HEADER ? -1 : message[0] & 0xFF;
    }

    private static byte[] encode(int kind, int token, String resource, byte[] content) {
        byte[] name = resource.getBytes(StandardCharsets.US_ASCII);
        byte[] message = new byte[HEADER + name.length + content.length];
        message[0] = (byte) kind;
        message[1] = (byte) token;
        message[3] = (byte) name.length;
        System.arraycopy(name, 0, message, HEADER, name.length);
        System.arraycopy(content, 0, message, HEADER + name.length, content.length);
        return message;
    }

    private static Response decode(byte[] message) {
        int nameLength = message[3] & 0xFF;
        String resource = new String(message, HEADER, nameLength, StandardCharsets.US_ASCII);
        return new Response(resource, SegProtocolError.fromCode(message[2] & 0xFF),
                Arrays.copyOfRange(message, HEADER + nameLength, message.length));
    }
}
