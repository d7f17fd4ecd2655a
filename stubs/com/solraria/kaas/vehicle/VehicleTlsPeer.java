package com.solraria.kaas.vehicle;

import com.solraria.kaas.security.core.StandInSession;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

/**
 * STAND-IN, not part of the SDK: the vehicle's TLS end on the authentication characteristic of
 * {@link VehicleProtocol}, speaking the session of the security core's stand-in
 * ({@link StandInSession.Peer}). Each message the phone writes is {@code [slot id][frame]}; the
 * answer goes back behind the same slot id. A client hello starts a new session, signed with the
 * vehicle's identity key. Each record that arrives decrypted is kept ({@link #getRecords}) and
 * answered as the vehicle answers a command: the record's first byte (the command id), then the
 * status {@code 00 90} (done), which the SDK's TLS command senders read as success. A failed
 * client finished, a record that does not decrypt or a record outside a session is answered by a
 * fatal alert and ends the session; an alert from the phone ends it too. With
 * {@link #logCommandsTo} the vehicle also logs each command it executed as an ECU command for the
 * backend, which it announces on se/get/N as a vehicle does.
 * <p>
 * The phone checks the vehicle's signature with the key's shared device public key, so the backend
 * stand-in must give the public key of the same identity key pair:
 * <pre>
 * KeyPair identity = StandInSession.generateKeyPair();
 * VehicleTlsPeer tls = new VehicleTlsPeer(identity, null);
 * backend.addSharedDevice(id, bluetoothName, "RABBIT", tls.getPublicKeyBase64());
 * vehicle.getProtocol().setAuthPeer(tls);
 * </pre>
 */
public final class VehicleTlsPeer implements VehicleProtocol.AuthPeer {

    private static final byte FATAL = 2;
    private static final byte UNEXPECTED_MESSAGE = 10;
    private static final byte BAD_RECORD_MAC = 20;
    private static final byte BAD_CERTIFICATE = 42;

    private final KeyPair identity;
    private final PublicKey deviceKey;
    private final List<byte[]> records = new ArrayList<>();
    private StandInSession.Peer session;
    private VehicleProtocol commandLog;

    /**
     * @param identity  the vehicle's identity key pair (EC P-256)
     * @param deviceKey the phone's public key, to check its client finished, or null to take any phone
     */
    public VehicleTlsPeer(KeyPair identity, PublicKey deviceKey) {
        this.identity = identity;
        this.deviceKey = deviceKey;
    }

    /** The identity public key as the backend hands it out: Base64 of its X.509 DER. */
    public String getPublicKeyBase64() {
        return Base64.getEncoder().encodeToString(identity.getPublic().getEncoded());
    }

    /** Logs each executed command ({@code [command id] 00 90}) as an ECU command on the protocol. */
    public synchronized void logCommandsTo(VehicleProtocol protocol) {
        this.commandLog = protocol;
    }

    /** The records the phone sent, decrypted, in order. */
    public synchronized List<byte[]> getRecords() {
        return new ArrayList<>(records);
    }

    @Override
    public synchronized void received(byte[] message, Consumer<byte[]> reply) {
        byte slot = message[0];
        byte[] frame = Arrays.copyOfRange(message, 1, message.length);
        try {
            switch (frame[0]) {
                case StandInSession.CLIENT_HELLO:
                    session = new StandInSession.Peer(identity.getPrivate(), deviceKey);
                    send(reply, slot, session.serverHello(frame));
                    break;
                case StandInSession.CLIENT_FINISHED:
                    if (session == null || !session.finish(frame)) {
                        alert(reply, slot, BAD_CERTIFICATE);
                    }
                    break;
                case StandInSession.APPLICATION_DATA:
                    if (session == null || !session.isOpen()) {
                        alert(reply, slot, UNEXPECTED_MESSAGE);
                        break;
                    }
                    byte[] record = session.open(frame);
                    records.add(record);
                    byte[] answer = Arrays.copyOf(record, 3);
                    answer[1] = 0x00;
                    answer[2] = (byte) 0x90;
                    send(reply, slot, session.seal(answer));
                    if (commandLog != null) {
                        commandLog.queueEcuCommand(answer);
                    }
                    break;
                default:
                    session = null;
            }
        } catch (GeneralSecurityException e) {
            alert(reply, slot, BAD_RECORD_MAC);
        }
    }

    private void alert(Consumer<byte[]> reply, byte slot, byte description) {
        session = null;
        send(reply, slot, new byte[]{StandInSession.ALERT, FATAL, description});
    }

    private static void send(Consumer<byte[]> reply, byte slot, byte[] frame) {
        byte[] message = new byte[frame.length + 1];
        message[0] = slot;
        System.arraycopy(frame, 0, message, 1, frame.length);
        reply.accept(message);
    }
}
