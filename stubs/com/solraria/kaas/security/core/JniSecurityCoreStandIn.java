/*
 * Phone-side session and DESFire state live in this shadow's fields, one shadow per
 * JniSecurityCore object. jniOpenSession sends a client hello. jniIoInput answers the server hello
 * with a client finished and sets the session key that jniWriteData and incoming application data
 * need. An alert or jniCloseSession clears that key. Every outgoing frame and status goes to the
 * real object's jni...Callback methods by reflection, synchronously, before the calling method
 * returns.
 */
package com.solraria.kaas.security.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native security core: {@link JniSecurityCore} loads the native library
 * "security-core", which does not exist here. This Robolectric shadow implements the class's
 * native methods in Java with the JDK and calls its jni...Callback methods by name, as the native
 * code does; its static initializer (System.loadLibrary) is skipped. It is installed by naming it
 * in robolectric.properties ({@code shadows=}) or in {@code @Config(shadows = ...)}.
 * <p>
 * Key pairs are EC P-256: the private key is PKCS#8 DER, the public key PEM text ending in "\n\0".
 * Sign and verify take their arguments in the order every caller passes them: (private key, data)
 * and (public key, data, signature). The session speaks {@link StandInSession}. The DESFire
 * authentication sends one frame, the phone's signature over the transport bytes, and completes
 * when the reply is the vehicle's signature over the same bytes (status 1, error 0); any other
 * reply fails it (status 2, error 11).
 */
@Implements(JniSecurityCore.class)
public class JniSecurityCoreStandIn {

    private static final int OPEN = 1;
    private static final int HANDSHAKE_ON_GOING = 2;
    private static final int CLOSED = 3;
    private static final int NO_LEVEL = -1;
    private static final int NO_DESCRIPTION = -1;

    @RealObject
    private JniSecurityCore core;

    private PrivateKey devicePrivateKey;
    private PublicKey vehiclePublicKey;
    private KeyPair ephemeral;
    private byte[] sessionKey;
    private JniSecurityCore.HandshakeCallback handshake;

    private PublicKey desfireVehicleKey;
    private byte[] desfireTransportBytes;
    private JniSecurityCore.AuthenticationCallback authentication;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void jniInit() {
    }

    @Implementation
    protected EccKeypair jniGenerateEccKey() throws GeneralSecurityException {
        KeyPair keyPair = StandInSession.generateKeyPair();
        return new EccKeypair(keyPair.getPrivate().getEncoded(), StandInSession.toPem(keyPair.getPublic()));
    }

    @Implementation
    protected byte[] jniSignData(byte[] privateKey, byte[] data) {
        try {
            return StandInSession.sign(StandInSession.privateKey(privateKey), data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot sign with this key", e);
        }
    }

    /**
     * 0 valid, -1 invalid signature, -2 invalid key.
     */
    @Implementation
    protected int jniVerifySignature(byte[] publicKey, byte[] data, byte[] signature) {
        PublicKey key;
        try {
            key = StandInSession.publicKey(publicKey);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return -2;
        }
        try {
            return StandInSession.verify(key, data, signature) ? 0 : -1;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    /**
     * Result codes: 0 OK, -1 error, -2 invalid key.
     */
    @Implementation
    protected void jniOpenSession(byte[] privateKey, byte[] peerPublicKey, JniSecurityCore.HandshakeCallback callback)
            throws GeneralSecurityException {
        clearSession();
        try {
            devicePrivateKey = StandInSession.privateKey(privateKey);
            vehiclePublicKey = peerPublicKey == null ? null : StandInSession.publicKey(peerPublicKey);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            callback.onHandshakeResult(-2);
            return;
        }
        handshake = callback;
        ephemeral = StandInSession.generateKeyPair();
        status(HANDSHAKE_ON_GOING, NO_LEVEL, NO_DESCRIPTION);
        output(StandInSession.frame(StandInSession.CLIENT_HELLO, ephemeral.getPublic().getEncoded()));
    }

    /**
     * 0 OK, -1 buffer error, -2 decrypt error, -3 unexpected frame.
     */
    @Implementation
    protected int jniIoInput(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return -1;
        }
        try {
            switch (frame[0]) {
                case StandInSession.SERVER_HELLO:
                    return handshake == null ? -3 : serverHello(frame);
                case StandInSession.APPLICATION_DATA:
                    if (sessionKey == null) {
                        return -3;
                    }
                    byte[] plain;
                    try {
                        plain = StandInSession.open(sessionKey, frame);
                    } catch (GeneralSecurityException e) {
                        return -2;
                    }
                    call("jniDataReceivedCallback", new Class<?>[]{byte[].class}, (Object) plain);
                    return 0;
                case StandInSession.ALERT:
                    clearSession();
                    status(CLOSED, frame[1], frame[2] & 0xff);
                    endHandshake(-1);
                    return 0;
                default:
                    return -3;
            }
        } catch (GeneralSecurityException | IndexOutOfBoundsException e) {
            return -1;
        }
    }

    private int serverHello(byte[] frame) throws GeneralSecurityException {
        int length = frame[1] & 0xff;
        byte[] serverEphemeral = Arrays.copyOfRange(frame, 2, 2 + length);
        byte[] signature = Arrays.copyOfRange(frame, 2 + length, frame.length);
        byte[] transcript = StandInSession.concat(ephemeral.getPublic().getEncoded(), serverEphemeral);
        if (vehiclePublicKey != null && !StandInSession.verify(vehiclePublicKey, transcript, signature)) {
            output(StandInSession.frame(StandInSession.ALERT, new byte[]{2, 42}));
            status(CLOSED, 2, 42);
            endHandshake(-2);
            return 0;
        }
        sessionKey = StandInSession.sessionKey(ephemeral.getPrivate(), serverEphemeral, transcript);
        output(StandInSession.frame(StandInSession.CLIENT_FINISHED, StandInSession.sign(devicePrivateKey, transcript)));
        status(OPEN, NO_LEVEL, NO_DESCRIPTION);
        endHandshake(0);
        return 0;
    }

    @Implementation
    protected int jniWriteData(byte[] data) {
        if (sessionKey == null) {
            return -1;
        }
        try {
            output(StandInSession.seal(sessionKey, data));
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    /**
     * An open session says goodbye with a close_notify alert (warning 1, description 0).
     */
    @Implementation
    protected void jniCloseSession() {
        if (sessionKey != null) {
            output(StandInSession.frame(StandInSession.ALERT, new byte[]{1, 0}));
        }
        clearSession();
    }

    @Implementation
    protected void jniDesfireAuthentication(byte[] vehiclePublicKey, byte[] privateKey, byte[] transportBytes,
                                            JniSecurityCore.AuthenticationCallback callback) {
        if (authentication != null) {
            callback.onAuthenticationResult(2, 14);
            return;
        }
        byte[] signature;
        try {
            desfireVehicleKey = StandInSession.publicKey(vehiclePublicKey);
            signature = StandInSession.sign(StandInSession.privateKey(privateKey), transportBytes);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            callback.onAuthenticationResult(2, 13);
            return;
        }
        authentication = callback;
        desfireTransportBytes = transportBytes;
        call("jniDesfireIoOutputCallback", new Class<?>[]{byte[].class}, (Object) signature);
    }

    @Implementation
    protected int jniDesfireIoInput(byte[] data) {
        if (authentication == null) {
            return -3;
        }
        boolean completed;
        try {
            completed = StandInSession.verify(desfireVehicleKey, desfireTransportBytes, data);
        } catch (GeneralSecurityException e) {
            completed = false;
        }
        JniSecurityCore.AuthenticationCallback callback = authentication;
        authentication = null;
        int status = completed ? 1 : 2;
        int error = completed ? 0 : 11;
        call("jniAuthenticationStatusCallback", new Class<?>[]{int.class, int.class}, status, error);
        callback.onAuthenticationResult(status, error);
        return 0;
    }

    @Implementation
    protected void jniDesfireReset() {
        authentication = null;
    }

    private void clearSession() {
        sessionKey = null;
        ephemeral = null;
    }

    private void endHandshake(int result) {
        JniSecurityCore.HandshakeCallback callback = handshake;
        handshake = null;
        if (callback != null) {
            callback.onHandshakeResult(result);
        }
    }

    private void status(int state, int level, int description) {
        call("jniSessionStatusCallback", new Class<?>[]{int.class, int.class, int.class}, state, level, description);
    }

    private void output(byte[] frame) {
        call("jniIoOutputCallback", new Class<?>[]{byte[].class}, (Object) frame);
    }

    private void call(String callback, Class<?>[] types, Object... arguments) {
        try {
            Method method = JniSecurityCore.class.getDeclaredMethod(callback, types);
            method.setAccessible(true);
            method.invoke(core, arguments);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
