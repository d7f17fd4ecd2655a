package com.solraria.kaas.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.security.core.StandInSession;
import com.solraria.kaas.security.internal.di.Injector;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;
import com.solraria.kaas.security.provider.KeyStoreSecurityController;
import com.solraria.kaas.vehicle.VehicleStandIn;
import com.solraria.kaas.vehicle.VehicleTlsPeer;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.subscribers.TestSubscriber;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The security controller's session over the Bluetooth auth service, as the library's
 * authenticator opens it, against the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionOverBleTest {

    private static final String NAME = "ACCMa1b2c3d4e5f6a7b8";

    /** What the library hands the controller: the auth service as its transport. */
    private static final class AuthServiceTransport implements TlsCommunication {
        private final AuthService authService;

        AuthServiceTransport(AuthService authService) {
            this.authService = authService;
        }

        @Override
        public Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
            return authService.send(request.getPayload()).map(bytes -> TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL));
        }

        @Override
        public Flowable<TlsDataContainer> dataReceived() {
            return authService.receive().map(TlsDataContainer::new);
        }
    }

    @Test
    public void sessionOpensOverAuthServiceAndCarriesCommandAndAnswer() throws Exception {
        AndroidKeyStoreStandIn.install(RuntimeEnvironment.getApplication());
        // What SecurityFactory builds, without its process-wide instance, which keeps the first test's context.
        Injector.init(RuntimeEnvironment.getApplication(), 60);
        SecurityController controller = new KeyStoreSecurityController(RuntimeEnvironment.getApplication(), 5, TimeUnit.SECONDS, 0, 0, TimeUnit.MILLISECONDS);
        assertTrue(controller.initProvider(false).blockingGet().isSuccessful());

        VehicleStandIn vehicle = VehicleStandIn.install(new VehicleStandIn(NAME, UUID.randomUUID()));
        VehicleTlsPeer tls = new VehicleTlsPeer(StandInSession.generateKeyPair(), null);
        vehicle.getProtocol().setAuthPeer(tls);
        VirtualKeyPrivate key = new VirtualKeyPrivate();
        key.setSharedDevicePublicKey(tls.getPublicKeyBase64());
        key.setFlagClientDevicePublicKeyOnline(true);
        key.setSlotId(2);

        AuthenticationController authenticator = new AuthenticationController() {
            @Override
            public Single<AuthenticationState> authenticate(KaasBleConnection connection) {
                return controller.openSession(new AuthServiceTransport(((RabbitBleConnection) connection).getAuthService()), key, true)
                        .map(result -> result.isSuccessful() ? AuthenticationState.SUCCESSFUL : AuthenticationState.AUTHENTICATION_FAILED);
            }

            @Override
            public void revoke() {
                controller.closeSession();
            }
        };
        KaasBleClient client = KaasBleClient.create(RuntimeEnvironment.getApplication());
        KaasDevice device = client.scanKaasDevice(NAME).timeout(5, TimeUnit.SECONDS).blockingGet().getKaasDevice();
        device.establishConnection(new KaasDeviceConfig.Builder(authenticator, 244).build()).timeout(5, TimeUnit.SECONDS).blockingFirst();

        TestSubscriber<UnencryptedData> answers = controller.tlsDataReceived().test();
        assertEquals(SecurityController.OperationResult.SUCCESSFUL, controller.tlsWriteData(new byte[]{0x01}).blockingGet());

        answers.awaitCount(1);
        assertArrayEquals(new byte[]{0x01, 0x00, (byte) 0x90}, answers.values().get(0).getData());
        assertArrayEquals(new byte[]{0x01}, tls.getRecords().get(0));
        device.disconnect();
    }
}
