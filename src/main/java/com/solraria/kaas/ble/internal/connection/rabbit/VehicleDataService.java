/*
 * Encodes vehicle data requests into binary bodies, sends them through TransferService and decodes
 * the answers. Discovery and get are one-shot Singles. Each response first passes content(), which
 * turns a failed error code into a BleException, and only then are its bytes parsed.
 * vehicleDataReceived listens to vd/data notifications and, when given a request, merges in the
 * subscribe call so that its failure reaches the same stream. decodeValues, string and value share
 * one ByteBuffer whose position advances record by record, so they must read the fields in exactly
 * the order they are laid out.
 */
package com.solraria.kaas.ble.internal.connection.rabbit;

import android.util.SparseArray;

import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Vehicle data over the transfer service. Item ids are unsigned 32-bit, all numbers big-endian.
 * <ul>
 * <li>GET vd/discover answers the ids.</li>
 * <li>POST vd/get with the ids answers their values.</li>
 * <li>POST vd/subscribe with, per item, {@code [id][flags: 1 on change, 2 high, 4 low, 8 period]
 * [high float][low float][period seconds uint32]}; values then come as vd/data notifications.</li>
 * </ul>
 * Values are records {@code [id][error uint8][time seconds uint32, 0xFFFFFFFF for none]
 * [unit length][unit (ASCII)][type][value]}, type 0 none, 1 float, 2 long, 3 int, 4 string (length
 * byte, UTF-8), 5 boolean, 6 float list (count byte, floats).
 */
public final class VehicleDataService {

    /**
     * Request resources are URIs, but DATA stays a String because Notification compiles it as a
     * regular expression that must match the notified resource as a whole.
     */
    private static final URI DISCOVER = URI.create("vd/discover");
    private static final URI GET = URI.create("vd/get");
    private static final URI SUBSCRIBE = URI.create("vd/subscribe");
    private static final String DATA = "vd/data";
    /**
     * Time field value meaning no time; decodeValues compares the time, read unsigned, against it
     * and stores null on a match.
     */
    private static final long NO_TIME = 0xFFFFFFFFL;

    private final TransferService transferService;

    VehicleDataService(TransferService transferService) {
        this.transferService = transferService;
    }

    public Single<DiscoverVehicleDataResponse> discoverVehicleData() {
        return transferService.send(new Request.Builder(DISCOVER).get().build())
                .map(VehicleDataService::content)
                .map(content -> {
                    ByteBuffer buffer = ByteBuffer.wrap(content);
                    List<Long> ids = new ArrayList<>();
                    // Trailing bytes fewer than four are left unread, and an empty body gives an
                    // empty list. The mask reads each id unsigned, so FF FF FF FE becomes
                    // 4294967294 rather than -2.
                    while (buffer.remaining() >= 4) {
                        ids.add(buffer.getInt() & 0xFFFFFFFFL);
                    }
                    return new DiscoverVehicleDataResponse(ids);
                });
    }

    public Single<VehicleDataResponse> requestVehicleData(GetVehicleDataRequest request) {
        // Four bytes per id. intValue keeps the low 32 bits, which is the unsigned wire form, so
        // 4294967294 is written as FF FF FF FE.
        ByteBuffer ids = ByteBuffer.allocate(4 * request.getItems().size());
        for (Long id : request.getItems()) {
            ids.putInt(id.intValue());
        }
        return transferService.send(new Request.Builder(GET).post(ids.array())
                        .timeout(request.getTimeoutSeconds(), TimeUnit.SECONDS).build())
                .map(VehicleDataService::content)
                .map(VehicleDataService::decodeValues);
    }

    /**
     * With a request, the subscription is sent first; the values then come as the device reports
     * them. Without one, only the values of subscriptions already made come.
     */
    public Flowable<VehicleDataResponse> vehicleDataReceived(SubscribeVehicleDataRequest request) {
        // Only successful notifications are decoded; failed ones are dropped rather than ending
        // the stream.
        Flowable<VehicleDataResponse> values = transferService.observeResource(new Notification.Builder(DATA).build())
                .filter(response -> response.getErrorCode().isSuccessful())
                .map(response -> decodeValues(response.getContent()));
        if (request == null) {
            return values;
        }
        // Each entry takes 17 bytes: id 4, flags 1, two floats 4 each, period 4. Unset fields are
        // written as zero and their flag bit stays clear; for example, onChange true and period 30
        // give flags 1|8 = 9.
        ByteBuffer content = ByteBuffer.allocate(17 * request.getSubscriptions().size());
        for (Map.Entry<Integer, SubscriptionOptions> entry : request.getSubscriptions().entrySet()) {
            SubscriptionOptions options = entry.getValue();
            int flags = (Boolean.TRUE.equals(options.getOnChange()) ? 1 : 0)
                    | (options.getHighThreshold() != null ? 2 : 0)
                    | (options.getLowThreshold() != null ? 4 : 0)
                    | (options.getPeriod() != null ? 8 : 0);
            content.putInt(entry.getKey()).put((byte) flags)
                    .putFloat(options.getHighThreshold() != null ? options.getHighThreshold() : 0f)
                    .putFloat(options.getLowThreshold() != null ? options.getLowThreshold() : 0f)
                    .putInt(options.getPeriod() != null ? options.getPeriod() : 0);
        }
        // ignoreElement drops the answered content, so this Flowable emits nothing and only
        // completes or errors.
        Flowable<VehicleDataResponse> subscribe = transferService.send(new Request.Builder(SUBSCRIBE).post(content.array()).build())
                .map(VehicleDataService::content)
                .ignoreElement()
                .toFlowable();
        // merge subscribes to values first, so the notification listener is in place before the
        // subscribe request goes out.
        return Flowable.merge(values, subscribe);
    }

    private static byte[] content(Response response) {
        if (!response.getErrorCode().isSuccessful()) {
            throw new BleException(response.getResource() + " answered " + response.getErrorCode());
        }
        return response.getContent();
    }

    /**
     * Reads records until the buffer is empty, so the content must hold whole records. Example: 00
     * 00 00 07, 00, FF FF FF FF, 00, 03, 00 00 00 2A decodes to item 7 with error 0, no time, no
     * unit and Integer 42. Records with the same id append to that id's list in arrival order.
     */
    private static VehicleDataResponse decodeValues(byte[] content) {
        ByteBuffer buffer = ByteBuffer.wrap(content);
        SparseArray<List<VehicleDataItemResponse>> items = new SparseArray<>();
        while (buffer.hasRemaining()) {
            int id = buffer.getInt();
            int error = buffer.get() & 0xFF;
            long time = buffer.getInt() & 0xFFFFFFFFL;
            String unit = string(buffer);
            Object value = value(buffer);
            List<VehicleDataItemResponse> values = items.get(id);
            if (values == null) {
                values = new ArrayList<>();
                items.put(id, values);
            }
            values.add(new VehicleDataItemResponse(value, error, time == NO_TIME ? null : time, unit.isEmpty() ? null : unit));
        }
        return new VehicleDataResponse(items);
    }

    private static String string(ByteBuffer buffer) {
        // One length byte, read unsigned, so a string holds at most 255 bytes; a zero length gives
        // an empty string.
        byte[] bytes = new byte[buffer.get() & 0xFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Object value(ByteBuffer buffer) {
        // The type byte is read signed, so bytes 0x80 and above become negative and fall through
        // to the default error.
        int type = buffer.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return buffer.getFloat();
            case 2:
                return buffer.getLong();
            case 3:
                return buffer.getInt();
            case 4:
                return string(buffer);
            case 5:
                return buffer.get() != 0;
            case 6:
                int count = buffer.get() & 0xFF;
                List<Float> floats = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    floats.add(buffer.getFloat());
                }
                return floats;
            default:
                throw new BleException("Unknown vehicle data value type " + type);
        }
    }
}
