/*
 * Bridges Java to the native-security-client library, which is loaded once when the class
 * initialises and set up by jniInit in each constructor. Callers push inbound bytes through
 * clientInput for the TLS channel and desfireClientInput for the DESFire channel. Native code
 * answers through the private jni*Callback methods, which log and forward to whichever output,
 * data or status listener is currently registered. The instance caches the last TLS session status
 * and DESFire authentication status. closeSession and desfireReset set these back to closed before
 * calling native code, and the status setters replay the cached value to a new listener at once.
 */
package com.solraria.kaas.core.security.core;

import android.util.Log;

import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.security.core.EccKeypair;
import com.solraria.kaas.security.core.HexUtil;

final class JniSecurityCore {
    /**
     * Last DESFire authentication status reported by native code; it starts closed with no error,
     * and desfireReset returns it to that state.
     */
    private DesfireStatus authStatus = DesfireStatus.of(DesfireStatus.AuthStatus.AUTHENTICATION_CLOSED, DesfireStatus.ErrorCode.NO_ERROR);
    /**
     * Listener fields may stay null, and then the matching native callback only logs; each setter
     * or register call replaces the earlier listener.
     */
    private AuthenticationStatusCallback authCallback;
    private DataCallback dataCallback;
    private DataCallback desfireDataCallback;
    private OutputCallback desfireOutput;
    private OutputCallback output;
    private SessionStatusCallback sessionCallback;
    /**
     * Last TLS session status reported by native code; it starts closed with no alert, and
     * closeSession restores that state.
     */
    private TlsSession sessionStatus = TlsSession.of(TlsSession.SessionState.CLOSED, TlsSession.AlertLevel.NO_LEVEL, TlsSession.AlertDescription.NO_DESCRIPTION);

    /**
     * AuthenticationCallback and HandshakeCallback are passed straight to native code with a
     * single request, while the status, data and output listeners are kept in fields and fired on
     * every native report.
     */
    public interface AuthenticationCallback {
        void onAuthenticationResult(int status, int error);
    }

    public interface AuthenticationStatusCallback {
        void onAuthenticationStatusChanged(DesfireStatus status);
    }

    public interface DataCallback {
        void onDataReceived(byte[] data);
    }

    public interface HandshakeCallback {
        void onHandshakeResult(int result);
    }

    public interface OutputCallback {
        void onOutput(byte[] data);
    }

    public interface SessionStatusCallback {
        void onSessionStatusChanged(TlsSession status);
    }

    private native void jniCloseSession();

    private native void jniDesfireAuthentication(byte[] key, byte[] challenge, byte[] data, AuthenticationCallback authenticationCallback);

    private native int jniDesfireIoInput(byte[] data);

    private native void jniDesfireReset();

    private native EccKeypair jniGenerateEccKey();

    private native void jniInit();

    private native int jniIoInput(byte[] data);

    // The jni*Callback methods are invoked from native code.
    private void jniAuthenticationStatusCallback(int state, int error) {
        // The raw native ints are mapped through fromCode before caching, so a later
        // setAuthenticationCallback replays the mapped status rather than the raw codes.
        this.authStatus = DesfireStatus.of(DesfireStatus.AuthStatus.fromCode(state), DesfireStatus.ErrorCode.fromCode(error));
        Plop.i(String.format("Desfire authentication status changed to %s", this.authStatus.toString()));
        // Reading the field once into a local keeps the null check and the call on the same
        // listener, even if the field is reassigned in between.
        AuthenticationStatusCallback callback = this.authCallback;
        if (callback != null) {
            callback.onAuthenticationStatusChanged(this.authStatus);
        }
    }

    private void jniDataReceivedCallback(byte[] data) {
        Plop.v(String.format("Data received %s", HexUtil.toHexString(data)));
        DataCallback callback = this.dataCallback;
        if (callback != null) {
            callback.onDataReceived(data);
        }
    }

    private void jniDesfireDataReceivedCallback(byte[] data) {
        Plop.v(String.format("Desfire data received %s", HexUtil.toHexString(data)));
        DataCallback callback = this.desfireDataCallback;
        if (callback != null) {
            callback.onDataReceived(data);
        }
    }

    private void jniDesfireIoOutputCallback(byte[] data) {
        Plop.v(String.format("<<< Desfire client OUT : %s", HexUtil.toHexString(data)));
        OutputCallback callback = this.desfireOutput;
        if (callback != null) {
            callback.onOutput(data);
        }
    }

    private void jniIoOutputCallback(byte[] data) {
        Plop.v(String.format("<<< Client OUT : %s", HexUtil.toHexString(data)));
        OutputCallback callback = this.output;
        if (callback != null) {
            callback.onOutput(data);
        }
    }

    private void jniLogCallback(int level, String tag, String message) {
        // The native tag is set before the level switch, so it applies to the message logged in
        // the matching case.
        Plop.tag(tag);
        // Levels are android.util.Log constants, VERBOSE (2) through ASSERT (7); any other value
        // throws instead of logging.
        switch (level) {
            case Log.VERBOSE:
                Plop.v(message);
                return;
            case Log.DEBUG:
                Plop.d(message);
                return;
            case Log.INFO:
                Plop.i(message);
                return;
            case Log.WARN:
                Plop.w(message);
                return;
            case Log.ERROR:
                Plop.e(message);
                return;
            case Log.ASSERT:
                Plop.wtf(message);
                return;
            default:
                throw new IllegalArgumentException("Invalid level value");
        }
    }

    private void jniSessionStatusCallback(int state, int level, int description) {
        // All three native codes are mapped before caching, so getSessionStatus and a later
        // setSessionCallback see the same mapped value.
        this.sessionStatus = TlsSession.of(TlsSession.SessionState.fromCode(state), TlsSession.AlertLevel.fromCode(level), TlsSession.AlertDescription.fromCode(description));
        Plop.v(String.format("TLS session status changed to %s", this.sessionStatus.toString()));
        SessionStatusCallback callback = this.sessionCallback;
        if (callback != null) {
            callback.onSessionStatusChanged(this.sessionStatus);
        }
    }

    private native void jniOpenSession(byte[] keyData, byte[] peerData, HandshakeCallback handshakeCallback);

    private native byte[] jniSignData(byte[] data, byte[] key);

    private native int jniVerifySignature(byte[] data, byte[] signature, byte[] key);

    private native int jniWriteData(byte[] data);

    /**
     * The registered listener receives bytes that native code emits as client output through
     * jniIoOutputCallback.
     */
    public final void registerOutput(OutputCallback outputCallback) {
        Plop.v("Register IO Output");
        this.output = outputCallback;
    }

    public final void registerDesfireOutput(OutputCallback outputCallback) {
        Plop.v("Register Desfire IO Output");
        this.desfireOutput = outputCallback;
    }

    public final void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public final void setDesfireDataCallback(DataCallback dataCallback) {
        this.desfireDataCallback = dataCallback;
    }

    /**
     * Unlike the plain setters, this calls the new listener at once with the cached status, so a
     * null argument throws NullPointerException after the field has already been set.
     */
    public final void setSessionCallback(SessionStatusCallback sessionStatusCallback) {
        this.sessionCallback = sessionStatusCallback;
        sessionStatusCallback.onSessionStatusChanged(this.sessionStatus);
    }

    public final void setAuthenticationCallback(AuthenticationStatusCallback authenticationStatusCallback) {
        this.authCallback = authenticationStatusCallback;
        authenticationStatusCallback.onAuthenticationStatusChanged(this.authStatus);
    }

    public final TlsSession getSessionStatus() {
        return this.sessionStatus;
    }

    /**
     * Logs the bytes as hex, then hands them to native code; the native int result is returned
     * unchanged.
     */
    public final int clientInput(byte[] data) {
        Plop.v(String.format(">>> Client IN : %s", HexUtil.toHexString(data)));
        return jniIoInput(data);
    }

    public final int desfireClientInput(byte[] data) {
        Plop.v(String.format(">>> Desfire client IN : %s", HexUtil.toHexString(data)));
        return jniDesfireIoInput(data);
    }

    public final EccKeypair generateEccKey() {
        return jniGenerateEccKey();
    }

    public final byte[] signData(byte[] data, byte[] key) {
        return jniSignData(data, key);
    }

    public final int verifySignature(byte[] data, byte[] signature, byte[] key) {
        return jniVerifySignature(data, signature, key);
    }

    /**
     * The handshake result arrives through handshakeCallback, not as a return value.
     */
    public final void openSession(byte[] keyData, byte[] peerData, HandshakeCallback handshakeCallback) {
        jniOpenSession(keyData, peerData, handshakeCallback);
    }

    public final void desfireAuthenticate(byte[] key, byte[] challenge, byte[] data, AuthenticationCallback authenticationCallback) {
        jniDesfireAuthentication(key, challenge, data, authenticationCallback);
    }

    public final int writeData(byte[] data) {
        return jniWriteData(data);
    }

    public final void closeSession() {
        // The cached status is set to closed here without calling sessionCallback.
        this.sessionStatus = TlsSession.of(TlsSession.SessionState.CLOSED, TlsSession.AlertLevel.NO_LEVEL, TlsSession.AlertDescription.NO_DESCRIPTION);
        jniCloseSession();
    }

    public final void desfireReset() {
        this.authStatus = DesfireStatus.of(DesfireStatus.AuthStatus.AUTHENTICATION_CLOSED, DesfireStatus.ErrorCode.NO_ERROR);
        jniDesfireReset();
    }

    JniSecurityCore() {
        jniInit();
    }

    static {
        // Runs once when the class initialises, so the native methods are bound before any
        // constructor calls jniInit.
        System.loadLibrary("native-security-client");
    }
}
