/*
 * Tests the device key controller under Robolectric, with AndroidKeyStoreStandIn installed before
 * each test. Most tests build a controller through newController, call initProvider, and only then
 * ask it for public keys, signatures or a session. The key pair is stored wrapped by a vault whose
 * key sits in the keystore under an alias, so deleting that entry makes the next load fail. The
 * other tests check four things: the vault's wrap and unwrap round trip, fresh generation per
 * subscription in RxSecurityCore, the Parcel round trip of VirtualKeySecurity, and a full session
 * with a Vehicle that frames each message with its slot byte.
 */
package com.solraria.kaas.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Parcel;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.security.core.EccKeypair;
import com.solraria.kaas.security.core.RxSecurityCore;
import com.solraria.kaas.security.core.StandInSession;
import com.solraria.kaas.security.internal.VirtualKeySecurity;
import com.solraria.kaas.security.internal.di.Injector;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;
import com.solraria.kaas.security.provider.KeyStoreSecurityController;
import com.solraria.kaas.security.provider.vault.MarshmallowTeeVault;
import com.solraria.kaas.security.provider.vault.SdkSecretKey;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subscribers.TestSubscriber;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityControllerTest {

    /**
     * Filled again before each test, so every test sees the application of its own Robolectric
     * run.
     */
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before any controller is built and before
        // KeyStore.getInstance("AndroidKeyStore") is called, so that the name resolves to a
        // provider under Robolectric.
        AndroidKeyStoreStandIn.install(context);
    }

    /**
     * What the factory builds: the component first, then the controller.
     */
    private SecurityController newController() {
        // Injector.init runs before the constructor because the controller is built against it;
        // MarshmallowTeeVault in the vault test is given the same 60.
        Injector.init(context, 60);
        // Each call returns a new controller over the same keystore, so a second controller sees
        // what an earlier one stored.
        return new KeyStoreSecurityController(context, 5, TimeUnit.SECONDS, 0, 0, TimeUnit.MILLISECONDS);
    }

    @Test
    public void factoryControllerCreatesKeepsAndSignsWithDeviceKeyPair() {
        SecurityController controller = SecurityFactory.INSTANCE.getSecurityController(context);
        // The factory keeps one controller per process, so an earlier test may have stored a key
        // pair in it: start from empty storage.
        controller.reset();

        // initProvider(false) makes or loads the pair that needs no user authentication;
        // blockingGet waits for the result on the test thread.
        assertTrue(controller.initProvider(false).blockingGet().isSuccessful());
        // The public key comes back as a Base64 string; it is decoded further down for verifyData,
        // which takes raw bytes.
        String publicKey = controller.getPublicKey(true).blockingGet();
        byte[] data = "session request".getBytes();
        byte[] signature = controller.signData(true, data).blockingGet();

        // A new controller finds the pair in the vault instead of making another one.
        SecurityController reloaded = newController();
        assertTrue(reloaded.initProvider(false).blockingGet().isSuccessful());
        // Equal strings show the pair was loaded from storage; a newly generated pair would give a
        // different key.
        assertEquals(publicKey, reloaded.getPublicKey(true).blockingGet());
        byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        assertTrue(reloaded.verifyData(publicKeyBytes, data, signature).blockingGet());
        // verifyData yields a Boolean, so false is compared as a value; the same signature over
        // different bytes must not verify.
        assertEquals(false, reloaded.verifyData(publicKeyBytes, "other".getBytes(), signature).blockingGet());
    }

    @Test
    public void userProtectedKeyPairNeedsSecureLockScreen() {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        SecurityController controller = newController();
        try {
            // Robolectric's keyguard reports no secure lock screen at first, so asking for a
            // user-protected pair must throw from blockingGet.
            controller.initProvider(true).blockingGet();
            fail("A key requiring user authentication was made without a secure lock screen");
        } catch (NoSecureLockScreenException expected) {
        }

        // With a secure lock screen reported, the same controller can retry initProvider(true)
        // without being rebuilt.
        shadowOf(keyguard).setIsDeviceSecure(true);
        assertTrue(controller.initProvider(true).blockingGet().isSuccessful());
        // The two arguments select two separate pairs; after initProvider(true) both exist and
        // their public keys differ.
        assertNotEquals(controller.getPublicKey(true).blockingGet(), controller.getPublicKey(false).blockingGet());
    }

    @Test
    public void lostVaultKeyMakesStoredKeyPairCorrupted() throws Exception {
        SecurityController controller = newController();
        assertTrue(controller.initProvider(false).blockingGet().isSuccessful());

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Only the vault key is removed; the wrapped key pair stays stored, and the next
        // controller will try to unwrap it.
        keyStore.deleteEntry("tee-protected");

        try {
            // A fresh controller loads the stored pair during initProvider and cannot unwrap it
            // without the vault key.
            newController().initProvider(false).blockingGet();
            fail("A key pair wrapped by a lost vault key was unwrapped");
        } catch (CorruptedKeystoreException expected) {
        }
    }

    @Test
    public void vaultUnwrapsTheSecretKeyItWrapped() {
        MarshmallowTeeVault vault = new MarshmallowTeeVault(60);
        // initializeVault must run before wrap and unwrap, since both rely on the vault key it
        // prepares.
        vault.initializeVault(false);
        // Sixteen ASCII bytes used as a raw AES key.
        SecretKey secretKey = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");

        byte[] wrapped = vault.wrap(new SdkSecretKey(secretKey), false).getEncrypted();
        // The wrapped bytes go back in through an SdkSecretKey, and unwrap's result is cast back
        // to reach getSecretKey.
        SdkSecretKey unwrapped = (SdkSecretKey) vault.unwrap(new SdkSecretKey(wrapped), false);
        // Compares the raw key bytes, because the unwrapped key is a different object from the one
        // that was wrapped.
        assertArrayEquals(secretKey.getEncoded(), unwrapped.getSecretKey().getEncoded());
    }

    @Test
    public void coreGeneratesKeyPairOnEachSubscription() {
        // The pair is made on the core's thread when the Single is subscribed, not once when it is built.
        Single<EccKeypair> keypair = new RxSecurityCore().eccGenerateKeypair();
        // Each blockingGet subscribes once, so equal public keys would mean the pair was made once
        // and reused.
        assertFalse(Arrays.equals(keypair.blockingGet().getPublicKey(), keypair.blockingGet().getPublicKey()));
    }

    @Test
    public void virtualKeyKeepsIntervalDatesThroughParcel() {
        VirtualKeySecurity virtualKey = new VirtualKeySecurity();
        // Joda's DateTime equality compares both the instant and the chronology, so the parcel
        // must keep the zone as well as the time.
        virtualKey.setIntervalStartDate(new DateTime(2026, 1, 5, 8, 0));
        virtualKey.setIntervalEndDate(new DateTime(2026, 1, 5, 18, 0));
        Parcel parcel = Parcel.obtain();
        virtualKey.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first byte written instead of
        // from the end.
        parcel.setDataPosition(0);

        VirtualKeySecurity recreated = VirtualKeySecurity.CREATOR.createFromParcel(parcel);
        assertEquals(virtualKey.getIntervalStartDate(), recreated.getIntervalStartDate());
        assertEquals(virtualKey.getIntervalEndDate(), recreated.getIntervalEndDate());
    }

    @Test
    public void sessionCarriesCommandAndReplyThroughVehicleSlot() throws Exception {
        // The key is not flagged online, so the session runs on the user-protected key pair.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        SecurityController controller = newController();
        assertTrue(controller.initProvider(true).blockingGet().isSuccessful());
        // The device public key, decoded from Base64, is handed to the vehicle so its peer can
        // check the phone's side of the handshake.
        PublicKey deviceKey = StandInSession.publicKey(Base64.decode(controller.getPublicKey(false).blockingGet(), Base64.DEFAULT));
        KeyPair vehicleKey = StandInSession.generateKeyPair();
        // Slot 3 must match setSlotId(3) below, or the vehicle answers every frame with
        // ERROR_UNKNOWN.
        Vehicle vehicle = new Vehicle(vehicleKey.getPrivate(), deviceKey, (byte) 3);
        VirtualKeyPrivate virtualKey = new VirtualKeyPrivate();
        // The controller learns the vehicle's public key only through this field, encoded as
        // Base64 on a single line.
        virtualKey.setSharedDevicePublicKey(Base64.encodeToString(vehicleKey.getPublic().getEncoded(), Base64.NO_WRAP));
        virtualKey.setSlotId(3);

        // openSession sends the hello and finished frames through writeData and reads the
        // vehicle's hello from dataReceived; SUCCESSFUL comes only after the vehicle's finish
        // check passes.
        assertEquals(SecurityController.SessionResult.SUCCESSFUL, controller.openSession(vehicle, virtualKey, true).blockingGet());
        // Subscribed before the write, so a reply pushed while writeData runs is not missed.
        TestSubscriber<UnencryptedData> replies = controller.tlsDataReceived().test();
        // An empty frame is for no slot: it is passed over and the reply still comes through.
        vehicle.toPhone.onNext(new TlsDataContainer(new byte[0]));
        // Command byte 0x21 with parameter 7; the vehicle opens it and answers 0x21 followed by
        // two zero bytes.
        assertEquals(SecurityController.OperationResult.SUCCESSFUL, controller.tlsWriteData(new byte[]{0x21, 7}).blockingGet());

        replies.awaitCount(1);
        assertArrayEquals(new byte[]{0x21, 0, 0}, replies.values().get(0).getData());
        // The vehicle stored the opened payload, which shows the command arrived decrypted and
        // whole.
        assertArrayEquals(new byte[]{0x21, 7}, vehicle.received);
    }

    /**
     * The vehicle's end: frames carry its slot byte; it answers a command with its id and code 0.
     */
    private static final class Vehicle implements TlsCommunication {
        /**
         * A PublishProcessor keeps nothing, so a frame emitted while no one subscribes is lost;
         * the tests subscribe before they trigger sends.
         */
        private final PublishProcessor<TlsDataContainer> toPhone = PublishProcessor.create();
        /**
         * Holds the vehicle's side of the handshake and the keys it uses to seal and open
         * application frames.
         */
        private final StandInSession.Peer peer;
        /**
         * First byte of every payload in both directions.
         */
        private final byte slot;
        /**
         * The last application payload opened, read by the test once the reply has arrived.
         */
        private byte[] received;

        Vehicle(PrivateKey vehicleKey, PublicKey deviceKey, byte slot) {
            this.peer = new StandInSession.Peer(vehicleKey, deviceKey);
            this.slot = slot;
        }

        @Override
        public Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
            byte[] payload = request.getPayload();
            // The frame is the payload minus its leading slot byte; the peer only ever sees
            // frames.
            byte[] frame = Arrays.copyOfRange(payload, 1, payload.length);
            // Deferred, so the frame is handled when the controller subscribes to the write
            // result, not when writeData is called.
            return Single.fromCallable(() -> {
                // A frame for another slot gets ERROR_UNKNOWN and no reply.
                if (payload[0] != slot) {
                    return TlsWriteDataResponse.build(TlsWriteDataResponse.State.ERROR_UNKNOWN);
                }
                // The frame's first byte picks the step: hello gets a server hello, finished is
                // checked, and application data is opened and answered.
                if (frame[0] == StandInSession.CLIENT_HELLO) {
                    send(peer.serverHello(frame));
                } else if (frame[0] == StandInSession.CLIENT_FINISHED) {
                    // An AssertionError thrown here ends the returned Single with an error instead
                    // of a successful response.
                    assertTrue(peer.finish(frame));
                } else if (frame[0] == StandInSession.APPLICATION_DATA) {
                    received = peer.open(frame);
                    // The reply echoes the command byte with two zero bytes, sealed under the
                    // session keys.
                    send(peer.seal(new byte[]{received[0], 0, 0}));
                }
                return TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL);
            });
        }

        private void send(byte[] frame) {
            // A frame of n bytes becomes a payload of n + 1 bytes, with the slot at index 0 and
            // the frame copied from index 1.
            byte[] payload = new byte[frame.length + 1];
            payload[0] = slot;
            System.arraycopy(frame, 0, payload, 1, frame.length);
            toPhone.onNext(new TlsDataContainer(payload));
        }

        @Override
        public Flowable<TlsDataContainer> dataReceived() {
            // The processor itself is the incoming stream, so everything sent through send reaches
            // whoever subscribes here.
            return toPhone;
        }
    }
}
