package com.solraria.kaas.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.vehicle.VehicleStandIn;

import io.reactivex.Single;
import io.reactivex.subscribers.TestSubscriber;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Bluetooth client as the library's component creates it, over the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KaasBleClientTest {

    private static final String NAME = "ACCMa1b2c3d4e5f6a7b8";

    private VehicleStandIn vehicle;
    private KaasBleClient client;

    @Before
    public void setUp() {
        vehicle = VehicleStandIn.install(new VehicleStandIn(NAME, UUID.randomUUID()));
        client = KaasBleClient.create(RuntimeEnvironment.getApplication());
    }

    /** Authenticates by reading the vehicle's clock status over the transfer service. */
    private static final class ClockReadingAuthenticator implements AuthenticationController {
        final AtomicInteger revoked = new AtomicInteger();
        final SegProtocolError expected;

        ClockReadingAuthenticator(SegProtocolError expected) {
            this.expected = expected;
        }

        @Override
        public Single<AuthenticationState> authenticate(KaasBleConnection connection) {
            // The cast requires a RabbitBleConnection; any other connection type throws
            // ClassCastException here.
            TransferService transfer = ((RabbitBleConnection) connection).getTransferService();
            // A GET on time/st. An answered error code other than the expected one maps to
            // AUTHENTICATION_FAILED, not to an error signal.
            return transfer.send(new Request.Builder(URI.create("time/st")).get().build())
                    .map(response -> response.getErrorCode() == expected
                            ? AuthenticationState.SUCCESSFUL : AuthenticationState.AUTHENTICATION_FAILED);
        }

        @Override
        public void revoke() {
            // Counted so tests can check that teardown, after success or after failed
            // authentication, revokes exactly once.
            revoked.incrementAndGet();
        }
    }

    private KaasDevice scan() {
        // The 30 second timeout turns a scan that never finds the vehicle into a failure instead
        // of a hang.
        return client.scanKaasDevice(NAME).timeout(30, TimeUnit.SECONDS).blockingGet().getKaasDevice();
    }

    private KaasBleConnection connect(KaasDevice device, AuthenticationController authenticator) {
        // Waits up to 30 seconds for the first connection. A failed authentication surfaces here
        // as BleAuthenticationException, which the failed-authentication test catches.
        return device.establishConnection(new KaasDeviceConfig.Builder(authenticator, 244).build())
                .timeout(30, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void scanFindsTheVehicleByItsNameAndKeepsItsDevice() {
        // No device is kept before a scan has found one.
        assertNull(client.getKaasDevice(NAME));
        KaasDevice device = scan();
        // The scan stores the device; looking it up by the upper-cased name returns the same
        // instance.
        assertSame(device, client.getKaasDevice(NAME.toUpperCase()));
        assertEquals(KaasDevice.ConnectionState.DISCONNECTED, device.getConnectionState());
    }

    @Test
    public void connectAuthenticatesThenDisconnectEndsTheConnection() {
        KaasDevice device = scan();
        // Subscribed before connecting so every state change from here on is recorded.
        TestSubscriber<KaasDevice.ConnectionState> states = device.observeConnectionStateChanges().test();
        ClockReadingAuthenticator authenticator = new ClockReadingAuthenticator(SegProtocolError.NO_ERROR);

        KaasBleConnection connection = connect(device, authenticator);

        assertTrue(device.getConnectionState().isConnected());
        assertSame(connection, device.getKaasBleConnection());
        // Disconnect clears the connection, revokes the authenticator once, and the recorded
        // states must be exactly the four below, in order.
        device.disconnect();
        assertNull(device.getKaasBleConnection());
        assertEquals(1, authenticator.revoked.get());
        states.assertValues(KaasDevice.ConnectionState.CONNECTING, KaasDevice.ConnectionState.CONNECTED,
                KaasDevice.ConnectionState.DISCONNECTING, KaasDevice.ConnectionState.DISCONNECTED);
    }

    @Test
    public void failedAuthenticationLeavesTheDeviceDisconnected() {
        KaasDevice device = scan();
        ClockReadingAuthenticator authenticator = new ClockReadingAuthenticator(SegProtocolError.RESOURCE_NOT_FOUND);
        try {
            connect(device, authenticator);
            // Reached only if connect returned; an AssertionError is not a
            // BleAuthenticationException, so the catch below does not swallow it.
            throw new AssertionError("connected");
        } catch (BleAuthenticationException expected) {
            assertEquals(KaasDevice.ConnectionState.DISCONNECTED, device.getConnectionState());
            assertEquals(1, authenticator.revoked.get());
        }
    }

    @Test
    public void lostLinkEndsTheConnectionWithBleDisconnectedException() {
        KaasDevice device = scan();
        TestSubscriber<KaasBleConnection> connection = device.establishConnection(
                new KaasDeviceConfig.Builder(new ClockReadingAuthenticator(SegProtocolError.NO_ERROR), 244).build()).test();
        // Waits until the connection is up before taking the vehicle out of range.
        connection.awaitCount(1);

        // Losing range while connected must end the connection flow with BleDisconnectedException
        // and leave the device DISCONNECTED.
        vehicle.setInRange(false);

        connection.awaitTerminalEvent(30, TimeUnit.SECONDS);
        connection.assertError(BleDisconnectedException.class);
        assertEquals(KaasDevice.ConnectionState.DISCONNECTED, device.getConnectionState());
    }

    @Test
    public void absentVehicleIsNeverFound() {
        vehicle.setInRange(false);
        try {
            // Out of range, the scan never emits, so the 500 ms timeout fires. blockingGet
            // rethrows the checked TimeoutException wrapped in a RuntimeException.
            client.scanKaasDevice(NAME).timeout(500, TimeUnit.MILLISECONDS).blockingGet();
            throw new AssertionError("found");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof TimeoutException);
            assertNull(client.getKaasDevice(NAME));
        }
    }

    @Test
    public void bluetoothOffIsReportedAndFailsTheScan() {
        // Subscribing first records READY as the current value, then the change to
        // BLUETOOTH_NOT_ENABLED.
        TestSubscriber<KaasBleClient.State> states = client.observeStateChanges().test();
        vehicle.setState(RxBleClient.State.BLUETOOTH_NOT_ENABLED);
        states.assertValues(KaasBleClient.State.READY, KaasBleClient.State.BLUETOOTH_NOT_ENABLED);
        try {
            // No timeout: the scan must fail with BLUETOOTH_DISABLED instead of waiting.
            client.scanKaasDevice(NAME).blockingGet();
            throw new AssertionError("scanned");
        } catch (BleScanException expected) {
            assertEquals(BleScanException.BLUETOOTH_DISABLED, expected.getReason());
        }
    }

    @Test
    public void messagesLongerThanASegmentCrossBothWays() {
        // The auth peer echoes every message, so what is sent must come back unchanged.
        vehicle.getProtocol().setAuthPeer((message, reply) -> reply.accept(message));
        RabbitBleConnection connection = (RabbitBleConnection) connect(scan(), new ClockReadingAuthenticator(SegProtocolError.NO_ERROR));
        // 700 bytes is longer than a segment, so the send is split and the reply reassembled. Seed
        // 7 makes the bytes the same on every run.
        byte[] record = new byte[700];
        new java.util.Random(7).nextBytes(record);

        // Subscribed before sending so the echoed reply is not missed.
        TestSubscriber<byte[]> received = connection.getAuthService().receive().test();
        connection.getAuthService().send(record).blockingGet();

        received.awaitCount(1);
        assertArrayEquals(record, received.values().get(0));
    }

    @Test
    public void vehicleDataIsDiscoveredAndReadWithTheirTypes() {
        // Three value types: a float with a unit, a long without a unit, and a list of floats.
        vehicle.getProtocol().setVehicleData(1, 42.5f, "PERCENT");
        vehicle.getProtocol().setVehicleData(7, 123456789012L, null);
        vehicle.getProtocol().setVehicleData(9, Arrays.asList(2.1f, 2.2f), "BAR");
        RabbitBleConnection connection = (RabbitBleConnection) connect(scan(), new ClockReadingAuthenticator(SegProtocolError.NO_ERROR));

        List<Long> ids = connection.getVehicleDataService().discoverVehicleData().blockingGet().getItemList();
        assertEquals(Arrays.asList(1L, 7L, 9L), ids);
        // Items are keyed by their numeric id, and each id maps to a list whose first entry is
        // checked.
        android.util.SparseArray<List<VehicleDataItemResponse>> items = connection.getVehicleDataService()
                .requestVehicleData(new GetVehicleDataRequest(5, ids)).blockingGet().getVehicleDataItems();

        assertEquals(42.5f, items.get(1).get(0).getValue());
        assertEquals("PERCENT", items.get(1).get(0).getUnit());
        assertEquals(123456789012L, items.get(7).get(0).getValue());
        assertNull(items.get(7).get(0).getUnit());
        assertEquals(Arrays.asList(2.1f, 2.2f), items.get(9).get(0).getValue());
        // An item that was read normally reports error 0.
        assertEquals(Integer.valueOf(0), items.get(9).get(0).getError());
    }
}
