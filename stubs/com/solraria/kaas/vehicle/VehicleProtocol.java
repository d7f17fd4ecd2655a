package com.solraria.kaas.vehicle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * STAND-IN, not part of the SDK: the vehicle's side of the SDK's Bluetooth protocol, run on the
 * vehicle's own thread. Two characteristics carry whole messages cut into segments
 * ({@code [header: bit 7 last segment, bits 0-6 segment counter][payload]}, at most MTU - 3 bytes):
 * <ul>
 * <li>The authentication characteristic carries the TLS records; they go to the
 * {@link AuthPeer} set with {@link #setAuthPeer}, which answers as the vehicle's TLS end.</li>
 * <li>The transfer characteristic carries requests {@code [kind 1 GET / 2 POST][token][0]
 * [resource length][resource][content]}, answered by {@code [0x81][token][code][resource
 * length][resource][content]} (code 0 no error, 1 no such resource), and the vehicle's
 * notifications {@code [0x82][0][0][resource length][resource][content]}.</li>
 * </ul>
 * Resources: {@code time/st} (1 byte, 0 synchronised, 1 sync needed), {@code time/seed} (16 random
 * bytes), {@code se/set} (POST an ECU message: a clock message that starts with the last seed sets
 * the clock, a key grant (JSON with serial_number) raises the message id, any other message counts
 * one up), {@code se/msg_id} (the last message id, uint32), {@code se/get} and {@code se/get/N}
 * (an ECU command the vehicle queued with {@link #queueEcuCommand}, announced by a notification on
 * se/get/N, N from 1 to 9), and the vehicle data {@code vd/discover}, {@code vd/get},
 * {@code vd/subscribe} and notifications on {@code vd/data}, encoded as the SDK's
 * VehicleDataService describes.
 */
public final class VehicleProtocol {

    public static final UUID AUTH_CHARACTERISTIC = UUID.fromString("5f6e0001-3c1a-4b8e-9d2f-6a4b8c2e1d70");
    public static final UUID TRANSFER_CHARACTERISTIC = UUID.fromString("5f6e0002-3c1a-4b8e-9d2f-6a4b8c2e1d70");
    static final int MAX_MTU = 247;

    private static final int LAST = 0x80;
    private static final int RESPONSE = 0x81;
    private static final int NOTIFICATION = 0x82;
    private static final int NO_ERROR = 0;
    private static final int NOT_FOUND = 1;

    /** The vehicle's end of the authentication channel. */
    public interface AuthPeer {
        /**
         * @param message one message the phone wrote
         * @param reply   sends one message back to the phone
         */
        void received(byte[] message, Consumer<byte[]> reply);
    }

    /** Daemon threads, so that a vehicle left behind does not keep a run alive. */
    private final ExecutorService vehicleThread = Executors.newSingleThreadExecutor(VehicleProtocol::daemon);
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(VehicleProtocol::daemon);
    private final Map<UUID, ByteArrayOutputStream> incoming = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private VehicleStandIn.VehicleConnection connection;
    private AuthPeer authPeer;

    private byte timeStatus = 0;
    private byte[] lastSeed = new byte[0];
    private long messageId = 0;
    private final List<byte[]> ecuMessages = new ArrayList<>();
    private final ArrayDeque<Integer> pendingSlots = new ArrayDeque<>();
    private final Map<Integer, byte[]> ecuCommands = new HashMap<>();
    private int lastSlot = 0;
    private final Map<Long, Object[]> vehicleData = new LinkedHashMap<>();
    private final Map<Long, float[]> subscriptions = new HashMap<>();
    private final List<java.util.concurrent.ScheduledFuture<?>> periodic = new ArrayList<>();

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "vehicle-stand-in");
        thread.setDaemon(true);
        return thread;
    }

    public synchronized void setAuthPeer(AuthPeer authPeer) {
        this.authPeer = authPeer;
    }

    /** 0: the clock is synchronised, 1: it needs the backend's clock message. */
    public synchronized void setTimeStatus(int status) {
        this.timeStatus = (byte) status;
    }

    public synchronized int getTimeStatus() {
        return timeStatus;
    }

    /** The ECU messages accepted on se/set, in order. */
    public synchronized List<byte[]> getEcuMessages() {
        return new ArrayList<>(ecuMessages);
    }

    /** The vehicle has an ECU command for the backend; it announces it on se/get/N. */
    public void queueEcuCommand(byte[] command) {
        vehicleThread.execute(() -> {
            int slot;
            synchronized (this) {
                slot = lastSlot % 9 + 1;
                lastSlot = slot;
                ecuCommands.put(slot, command);
                pendingSlots.add(slot);
            }
            send(TRANSFER_CHARACTERISTIC, message(NOTIFICATION, 0, NO_ERROR, "se/get/" + slot, new byte[0]));
        });
    }

    /**
     * Sets an item's current value (Float, Long, Integer, String, Boolean or List of Float, or null)
     * with its unit (or null); a subscription on change or past a threshold reports it.
     */
    public void setVehicleData(long id, Object value, String unit) {
        vehicleThread.execute(() -> {
            Object[] previous;
            float[] subscription;
            synchronized (this) {
                previous = vehicleData.put(id, new Object[]{value, unit, System.currentTimeMillis() / 1000});
                subscription = subscriptions.get(id);
            }
            if (subscription != null && reports(subscription, previous == null ? null : previous[0], value)) {
                send(TRANSFER_CHARACTERISTIC, message(NOTIFICATION, 0, NO_ERROR, "vd/data", values(Arrays.asList(id))));
            }
        });
    }

    /** Subscription: [flags, high, low]; flags 1 on change, 2 high, 4 low. */
    private static boolean reports(float[] subscription, Object before, Object after) {
        int flags = (int) subscription[0];
        if ((flags & 1) != 0 && !java.util.Objects.equals(before, after)) {
            return true;
        }
        if (after instanceof Number) {
            float value = ((Number) after).floatValue();
            return (flags & 2) != 0 && value > subscription[1] || (flags & 4) != 0 && value < subscription[2];
        }
        return false;
    }

    synchronized boolean hasCharacteristic(UUID characteristic) {
        return AUTH_CHARACTERISTIC.equals(characteristic) || TRANSFER_CHARACTERISTIC.equals(characteristic);
    }

    synchronized void connected(VehicleStandIn.VehicleConnection connection) {
        this.connection = connection;
        incoming.clear();
    }

    /** Subscriptions end with the connection. */
    synchronized void disconnected() {
        connection = null;
        subscriptions.clear();
        periodic.forEach(future -> future.cancel(false));
        periodic.clear();
    }

    /** A segment the phone wrote; whole messages are handled on the vehicle's thread. */
    synchronized void written(UUID characteristic, byte[] segment) {
        ByteArrayOutputStream message = incoming.computeIfAbsent(characteristic, uuid -> new ByteArrayOutputStream());
        if ((segment[0] & 0x7F) == 0) {
            message.reset();
        }
        message.write(segment, 1, segment.length - 1);
        if ((segment[0] & LAST) != 0) {
            byte[] whole = message.toByteArray();
            message.reset();
            vehicleThread.execute(() -> handle(characteristic, whole));
        }
    }

    private void handle(UUID characteristic, byte[] message) {
        if (AUTH_CHARACTERISTIC.equals(characteristic)) {
            AuthPeer peer;
            synchronized (this) {
                peer = authPeer;
            }
            if (peer != null) {
                peer.received(message, reply -> vehicleThread.execute(() -> send(AUTH_CHARACTERISTIC, reply)));
            }
            return;
        }
        int token = message[1] & 0xFF;
        int nameLength = message[3] & 0xFF;
        String resource = new String(message, 4, nameLength, StandardCharsets.US_ASCII);
        byte[] content = Arrays.copyOfRange(message, 4 + nameLength, message.length);
        byte[] answer = answer(message[0] == 2, resource, content);
        send(TRANSFER_CHARACTERISTIC, message(RESPONSE, token, answer == null ? NOT_FOUND : NO_ERROR, resource,
                answer == null ? new byte[0] : answer));
    }

    /** The content of the answer, or null when there is no such resource. */
    private synchronized byte[] answer(boolean post, String resource, byte[] content) {
        switch (resource) {
            case "time/st":
                return new byte[]{timeStatus};
            case "time/seed":
                lastSeed = new byte[16];
                random.nextBytes(lastSeed);
                return lastSeed;
            case "se/msg_id":
                return ByteBuffer.allocate(4).putInt((int) messageId).array();
            case "se/set":
                return post ? acceptEcuMessage(content) : null;
            case "se/get":
                Integer oldest = pendingSlots.poll();
                return oldest == null ? new byte[0] : ecuCommands.remove(oldest);
            case "vd/discover":
                ByteBuffer ids = ByteBuffer.allocate(4 * vehicleData.size());
                vehicleData.keySet().forEach(id -> ids.putInt(id.intValue()));
                return ids.array();
            case "vd/get":
                List<Long> requested = new ArrayList<>();
                ByteBuffer buffer = ByteBuffer.wrap(content);
                while (buffer.remaining() >= 4) {
                    requested.add(buffer.getInt() & 0xFFFFFFFFL);
                }
                return values(requested);
            case "vd/subscribe":
                return post ? subscribe(ByteBuffer.wrap(content)) : null;
            default:
                if (resource.matches("se/get/[1-9]") && ecuCommands.containsKey(Integer.parseInt(resource.substring(7)))) {
                    Integer slot = Integer.parseInt(resource.substring(7));
                    pendingSlots.remove(slot);
                    return ecuCommands.remove(slot);
                }
                return null;
        }
    }

    private byte[] acceptEcuMessage(byte[] content) {
        ecuMessages.add(content);
        if (lastSeed.length > 0 && content.length > lastSeed.length
                && Arrays.equals(lastSeed, Arrays.copyOf(content, lastSeed.length))) {
            timeStatus = 0;
            return new byte[0];
        }
        try {
            JsonObject grant = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
            messageId = Math.max(messageId, grant.get("serial_number").getAsLong());
        } catch (RuntimeException notAGrant) {
            messageId++;
        }
        return new byte[0];
    }

    private byte[] subscribe(ByteBuffer content) {
        while (content.remaining() >= 17) {
            long id = content.getInt() & 0xFFFFFFFFL;
            int flags = content.get();
            float high = content.getFloat();
            float low = content.getFloat();
            int period = content.getInt();
            subscriptions.put(id, new float[]{flags, high, low});
            if ((flags & 8) != 0 && period > 0) {
                periodic.add(timers.scheduleAtFixedRate(() -> vehicleThread.execute(() -> send(TRANSFER_CHARACTERISTIC,
                        message(NOTIFICATION, 0, NO_ERROR, "vd/data", values(Arrays.asList(id))))), period, period, TimeUnit.SECONDS));
            }
        }
        return new byte[0];
    }

    /** The records of the items; an item the vehicle does not have is reported with error 1. */
    private synchronized byte[] values(List<Long> ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Long id : ids) {
            Object[] item = vehicleData.get(id);
            Object value = item == null ? null : item[0];
            byte[] unit = item == null || item[1] == null ? new byte[0] : ((String) item[1]).getBytes(StandardCharsets.US_ASCII);
            long time = item == null ? 0xFFFFFFFFL : (Long) item[2];
            ByteBuffer head = ByteBuffer.allocate(10 + unit.length).putInt(id.intValue()).put((byte) (item == null ? 1 : 0))
                    .putInt((int) time).put((byte) unit.length).put(unit);
            out.write(head.array(), 0, head.position());
            byte[] encoded = encode(value);
            out.write(encoded, 0, encoded.length);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static byte[] encode(Object value) {
        if (value instanceof Float) {
            return ByteBuffer.allocate(5).put((byte) 1).putFloat((Float) value).array();
        } else if (value instanceof Long) {
            return ByteBuffer.allocate(9).put((byte) 2).putLong((Long) value).array();
        } else if (value instanceof Integer) {
            return ByteBuffer.allocate(5).put((byte) 3).putInt((Integer) value).array();
        } else if (value instanceof String) {
            byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
            return ByteBuffer.allocate(2 + text.length).put((byte) 4).put((byte) text.length).put(text).array();
        } else if (value instanceof Boolean) {
            return new byte[]{5, (byte) ((Boolean) value ? 1 : 0)};
        } else if (value instanceof List) {
            List<Float> floats = (List<Float>) value;
            ByteBuffer buffer = ByteBuffer.allocate(2 + 4 * floats.size()).put((byte) 6).put((byte) floats.size());
            floats.forEach(buffer::putFloat);
            return buffer.array();
        }
        return new byte[]{0};
    }

    private static byte[] message(int kind, int token, int code, String resource, byte[] content) {
        byte[] name = resource.getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(4 + name.length + content.length).put((byte) kind).put((byte) token).put((byte) code)
                .put((byte) name.length).put(name).put(content).array();
    }

    /** Sends a whole message to the phone as notifications, one per segment. */
    private void send(UUID characteristic, byte[] message) {
        VehicleStandIn.VehicleConnection current;
        synchronized (this) {
            current = connection;
        }
        if (current == null) {
            return;
        }
        int payload = current.getPayloadSize() - 1;
        int offset = 0;
        int counter = 0;
        do {
            int length = Math.min(payload, message.length - offset);
            byte[] segment = new byte[length + 1];
            segment[0] = (byte) ((offset + length >= message.length ? LAST : 0) | (counter++ & 0x7F));
            System.arraycopy(message, offset, segment, 1, length);
            current.notify(characteristic, segment);
            offset += length;
        } while (offset < message.length);
    }
}
