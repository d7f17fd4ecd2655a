/*
 * Bridges Java to the native security-core library for a TLS session, a DESFire authentication
 * channel and ECC key, sign and verify operations. Callers push incoming bytes through ioInput or
 * desfireIOInput, and the native side answers through the private callback methods. Those methods
 * log hex dumps and forward to the single listener or receiver registered for each channel. The
 * latest TLS and DESFire statuses are cached in fields: the status callbacks overwrite them, and
 * closeSession and desfireReset set them back to their closed values. The constructor runs
 * jniInit, so native initialisation comes before any other native call.
 */
package com.solraria.kaas.security.core;

import com.solraria.kaas.logging.Plop;

final class JniSecurityCore {
    static {
        // Loads the library once, at class initialisation; if it cannot be found, class loading
        // fails with UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("security-core");
    }

    public interface DataReceiver {
        void onDataReceived(byte[] data);
    }

    public interface IOOutputListener {
        void onOutput(byte[] data);
    }

    public interface SessionStatusListener {
        void onSessionStatusChanged(TlsStatus status);
    }

    public interface AuthenticationStatusListener {
        void onAuthenticationStatusChanged(DesfireStatus status);
    }

    public interface HandshakeCallback {
        void onHandshakeResult(int result);
    }

    public interface AuthenticationCallback {
        void onAuthenticationResult(int status, int error);
    }

    /**
     * Each channel holds one listener, and registering again replaces the previous one. While a
     * field is null, that channel's output is only logged and then discarded.
     */
    private IOOutputListener tlsIOOutputListener;
    private IOOutputListener desfireIOOutputListener;
    private DataReceiver tlsDataReceiver;
    private DataReceiver desfireDataReceiver;
    private SessionStatusListener sessionStatusListener;
    private AuthenticationStatusListener authenticationStatusListener;
    /**
     * Starts as CLOSED with no alert, so a listener registered before any native status callback
     * receives this value.
     */
    private TlsStatus tlsStatus = TlsStatus.build(TlsStatus.SessionStatus.CLOSED, TlsStatus.AlertLevel.NO_LEVEL, TlsStatus.AlertDescription.NO_DESCRIPTION);
    private DesfireStatus desfireStatus = DesfireStatus.build(DesfireStatus.AuthenticationStatus.AUTHENTICATION_CLOSED, DesfireStatus.AuthenticationError.NO_ERROR);

    JniSecurityCore() {
        jniInit();
    }

    final public void registerTlsIOOutput(IOOutputListener listener) {
        Plop.v("Register IO Output");
        this.tlsIOOutputListener = listener;
    }

    final public void registerDesfireIOOutput(IOOutputListener listener) {
        Plop.v("Register Desfire IO Output");
        this.desfireIOOutputListener = listener;
    }

    final public void registerTlsDataReceiver(DataReceiver receiver) {
        this.tlsDataReceiver = receiver;
    }

    final public void registerDesfireDataReceiver(DataReceiver receiver) {
        this.desfireDataReceiver = receiver;
    }

    final public void registerSessionStatusListener(SessionStatusListener listener) {
        this.sessionStatusListener = listener;
        // The new listener is told the cached status at once, so it starts from the current state
        // instead of waiting for the next change. The listener must not be null, or this line
        // throws.
        listener.onSessionStatusChanged(tlsStatus);
    }

    final public void registerAuthenticationStatusListener(AuthenticationStatusListener listener) {
        this.authenticationStatusListener = listener;
        listener.onAuthenticationStatusChanged(desfireStatus);
    }

    final public TlsStatus getTlsStatus() {
        return tlsStatus;
    }

    final public DesfireStatus getDesfireStatus() {
        return desfireStatus;
    }

    /**
     * Logs the incoming bytes as hex, then passes them to native code and returns its int code
     * unchanged; RxSecurityCore wraps that code in a TlsIOInputResult.
     */
    final public int ioInput(byte[] data) {
        Plop.v(String.format(">>> Client IN : %s", HexUtil.toHexString(data)));
        return jniIoInput(data);
    }

    /**
     * Same as ioInput but for the DESFire channel; the returned code maps onto the
     * DesfireIOInputResult constants, with 0 meaning OK.
     */
    final public int desfireIOInput(byte[] data) {
        Plop.v(String.format(">>> Desfire client IN : %s", HexUtil.toHexString(data)));
        return jniDesfireIoInput(data);
    }

    final public EccKeypair generateEccKey() {
        return jniGenerateEccKey();
    }

    final public byte[] signData(byte[] privateKey, byte[] data) {
        return jniSignData(privateKey, data);
    }

    final public int verifySignature(byte[] publicKey, byte[] data, byte[] signature) {
        return jniVerifySignature(publicKey, data, signature);
    }

    /**
     * The handshake outcome is delivered through the callback rather than as a return value.
     */
    final public void openSession(byte[] privateKey, byte[] peerPublicKey, HandshakeCallback callback) {
        jniOpenSession(privateKey, peerPublicKey, callback);
    }

    final public void desfireStartAuthentication(byte[] peerPublicKey, byte[] privateKey, byte[] transportKey, AuthenticationCallback callback) {
        jniDesfireAuthentication(peerPublicKey, privateKey, transportKey, callback);
    }

    final public int writeData(byte[] data) {
        return jniWriteData(data);
    }

    /**
     * The cached status is set to CLOSED before the native close runs, and sessionStatusListener
     * is not notified. getTlsStatus therefore reports closed even if no status callback follows.
     */
    final public void closeSession() {
        tlsStatus = TlsStatus.build(TlsStatus.SessionStatus.CLOSED, TlsStatus.AlertLevel.NO_LEVEL, TlsStatus.AlertDescription.NO_DESCRIPTION);
        jniCloseSession();
    }

    /**
     * Mirrors closeSession: the cached DESFire status goes back to AUTHENTICATION_CLOSED with no
     * error, without calling the listener, and then the native reset runs.
     */
    final public void desfireReset() {
        desfireStatus = DesfireStatus.build(DesfireStatus.AuthenticationStatus.AUTHENTICATION_CLOSED, DesfireStatus.AuthenticationError.NO_ERROR);
        jniDesfireReset();
    }

    /**
     * Nothing in Java calls this private method; it is the native side's route for received TLS
     * data, which goes to tlsDataReceiver if one is set.
     */
    private void jniDataReceivedCallback(byte[] data) {
        Plop.v(String.format("Data received %s", HexUtil.toHexString(data)));
        if (tlsDataReceiver != null)
            tlsDataReceiver.onDataReceived(data);
    }

    /**
     * Bytes produced by the native TLS side are forwarded to tlsIOOutputListener; when none is
     * registered they are only logged.
     */
    private void jniIoOutputCallback(byte[] data) {
        Plop.v(String.format("<<< Client OUT : %s", HexUtil.toHexString(data)));
        if (tlsIOOutputListener != null)
            tlsIOOutputListener.onOutput(data);
    }

    /**
     * Rebuilds the cached status from three native ints through the enums' valueOf, then notifies
     * the listener. getTlsStatus therefore already returns the new value while the listener runs.
     */
    private void jniSessionStatusCallback(int state, int alertLevel, int alertDescription) {
        tlsStatus = TlsStatus.build(TlsStatus.SessionStatus.valueOf(state), TlsStatus.AlertLevel.valueOf(alertLevel), TlsStatus.AlertDescription.valueOf(alertDescription));
        Plop.v(String.format("TLS session status changed to %s", tlsStatus.toString()));
        if (sessionStatusListener != null) {
            sessionStatusListener.onSessionStatusChanged(tlsStatus);
        }
    }

    private void jniDesfireDataReceivedCallback(byte[] data) {
        Plop.v(String.format("Desfire data received %s", HexUtil.toHexString(data)));
        if (desfireDataReceiver != null)
            desfireDataReceiver.onDataReceived(data);
    }

    private void jniDesfireIoOutputCallback(byte[] data) {
        Plop.v(String.format("<<< Desfire client OUT : %s", HexUtil.toHexString(data)));
        if (desfireIOOutputListener != null)
            desfireIOOutputListener.onOutput(data);
    }

    /**
     * Follows the same order as the TLS status callback: the cache is updated first, then the
     * listener is notified.
     */
    private void jniAuthenticationStatusCallback(int state, int error) {
        desfireStatus = DesfireStatus.build(DesfireStatus.AuthenticationStatus.valueOf(state), DesfireStatus.AuthenticationError.valueOf(error));
        Plop.v(String.format("Desfire authentication status changed to %s", desfireStatus.toString()));
        if (authenticationStatusListener != null) {
            authenticationStatusListener.onAuthenticationStatusChanged(desfireStatus);
        }
    }

    /**
     * Routes native log lines through Plop under the tag supplied by the native side. level must
     * be one of android.util.Log's constants, VERBOSE (2) to ASSERT (7); any other value throws
     * IllegalArgumentException.
     */
    private void jniLogCallback(int level, String tag, String message) {
        Plop.tag(tag);
        switch (level)
        {
            case android.util.Log.VERBOSE:
                Plop.v(message);
                break;
            case android.util.Log.DEBUG:
                Plop.d(message);
                break;
            case android.util.Log.INFO:
                Plop.i(message);
                break;
            case android.util.Log.WARN:
                Plop.w(message);
                break;
            case android.util.Log.ERROR:
                Plop.e(message);
                break;
            case android.util.Log.ASSERT:
                Plop.wtf(message);
                break;
            default:
                throw new IllegalArgumentException("Invalid level value");
        }
    }

    private native void jniInit();

    private native int jniIoInput(byte[] data);

    private native int jniDesfireIoInput(byte[] data);

    private native byte[] jniSignData(byte[] privateKey, byte[] data);

    private native int jniVerifySignature(byte[] publicKey, byte[] data, byte[] signature);

    private native EccKeypair jniGenerateEccKey();

    private native void jniOpenSession(byte[] privateKey, byte[] peerPublicKey, HandshakeCallback callback);

    private native void jniDesfireAuthentication(byte[] peerPublicKey, byte[] privateKey, byte[] transportKey, AuthenticationCallback callback);

    private native int jniWriteData(byte[] data);

    private native void jniCloseSession();

    private native void jniDesfireReset();
}
