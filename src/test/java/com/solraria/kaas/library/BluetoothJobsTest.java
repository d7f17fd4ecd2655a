/*
 * Each test builds a VehicleSetUp, with a selected key if it needs one, and then drives scan,
 * connect, disconnect and the state streams of KAAS.shared. tearDown hands the setUp to
 * VehicleSetUp.tearDown so the next test starts clean. The await helper takes the first
 * ConnectionResult within 30 seconds; the failure helper subscribes, waits for the end, and
 * returns the single error. Tests change the vehicle's range, adapter state, clock status and
 * authentication peer mid-test to steer the library into each outcome.
 */
package com.solraria.kaas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.polidea.rxandroidble2.RxBleClient;
import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleConnectionTimeoutException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.exception.ble.KaaSBleNotConnectedException;
import com.solraria.kaas.library.exception.ble.KaaSBleScanDeviceNotFoundException;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.ScanResult;

import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Bluetooth jobs of KAAS.shared against the vehicle and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    /**
     * Assigned at the start of every test, because tearDown reads it after each one.
     */
    private VehicleSetUp setUp;

    @After
    public void tearDown() throws Exception {
        VehicleSetUp.tearDown(setUp);
    }

    private static ConnectionResult await(Flowable<ConnectionResult> connection) {
        // The timeout turns a connection that never emits into a TimeoutException, which
        // blockingFirst throws to the test.
        return connection.timeout(30, TimeUnit.SECONDS).blockingFirst();
    }

    private static Throwable failure(Flowable<?> flowable) {
        TestSubscriber<?> subscriber = flowable.test();
        subscriber.awaitTerminalEvent(30, TimeUnit.SECONDS);
        // Requires exactly one error; if the stream completes or is still running after 30
        // seconds, the count is 0 and this fails.
        assertEquals(1, subscriber.errorCount());
        return subscriber.errors().get(0);
    }

    @Test
    public void bluetoothStateChangedFollowsTheAdapter() throws Throwable {
        setUp = new VehicleSetUp();
        TestSubscriber<BluetoothState> states = KAAS.shared.bluetoothStateChanged().reactivex().test();
        // The first value is the adapter state at subscription time, emitted before any change.
        states.awaitCount(1);
        // The stream emits the current state before it listens for changes: switch off after that.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // Polls every 10 ms, for up to 30 s, until the vehicle sees its state stream observed; a
        // change made earlier would reach no listener.
        while (!setUp.vehicle.isStateObserved() && System.nanoTime() < end) {
            Thread.sleep(10);
        }

        setUp.vehicle.setState(RxBleClient.State.BLUETOOTH_NOT_ENABLED);

        states.awaitCount(2);
        assertEquals(BluetoothState.READY, states.values().get(0));
        // Only the first and last values are checked, leaving room for states emitted in between.
        assertEquals(BluetoothState.BLUETOOTH_NOT_ENABLED, states.values().get(states.valueCount() - 1));
    }

    @Test
    public void scanSeesTheSelectedKeysVehicleOnlyInRange() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        assertEquals(ScanResult.VISIBLE, KAAS.shared.scan(10).sync());

        setUp.vehicle.setInRange(false);
        // The same vehicle out of range must give NOT_VISIBLE instead of VISIBLE.
        assertEquals(ScanResult.NOT_VISIBLE, KAAS.shared.scan(1).sync());
    }

    @Test
    public void connectAuthenticatesWithTheSelectedKeyAndSynchronizesTheVehicleClock() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        // Status 1 before connecting; after a plain connect it must read 0, which the assertion
        // message below treats as the clock message having been set.
        setUp.vehicle.getProtocol().setTimeStatus(1);
        TestSubscriber<BleConnectionState> states = KAAS.shared.connectionStateChanged().reactivex().test();
        // The first value is the state before connecting, so the count of 3 below includes it.
        states.awaitCount(1);
        assertFalse(KAAS.shared.isConnected().sync());

        assertEquals(ConnectionResult.SUCCESSFUL, await(KAAS.shared.connect().reactivex()));

        assertTrue(KAAS.shared.isConnected().sync());
        assertEquals("the clock message was not set", 0, setUp.vehicle.getProtocol().getTimeStatus());
        states.awaitCount(3);
        assertEquals(BleConnectionState.DISCONNECTED, states.values().get(0));
        // DISCONNECTED first and CONNECTED last; any states between them are not checked.
        assertEquals(BleConnectionState.CONNECTED, states.values().get(states.valueCount() - 1));
    }

    @Test
    public void connectWithTimeoutAndAutoSelectAuthenticatesWithoutClockSync() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        setUp.vehicle.getProtocol().setTimeStatus(1);

        // The two-argument connect with true must leave the status at 1, so this path sends no
        // clock message.
        assertEquals(ConnectionResult.SUCCESSFUL, await(KAAS.shared.connect(30, true).reactivex()));

        assertTrue(KAAS.shared.isConnected().sync());
        assertEquals(1, setUp.vehicle.getProtocol().getTimeStatus());
    }

    @Test
    public void aNewConnectEndsTheAttemptItCancels() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        // The first attempt is only subscribed; the second connect starts while it is still
        // running.
        TestSubscriber<ConnectionResult> first = KAAS.shared.connect(30).reactivex().test();

        assertEquals(ConnectionResult.SUCCESSFUL, await(KAAS.shared.connect(30).reactivex()));

        first.awaitTerminalEvent(10, TimeUnit.SECONDS);
        // The replaced attempt must end with a KaaSBleException instead of a result.
        first.assertError(KaaSBleException.class);
    }

    @Test
    public void disconnectEndsTheConnectionAndNeedsOne() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        // Disconnecting before any connection fails with KaaSBleNotConnectedException; toFlowable
        // lets the failure helper take the result.
        assertTrue(failure(KAAS.shared.disconnect().reactivex().toFlowable()) instanceof KaaSBleNotConnectedException);
        await(KAAS.shared.connect(30).reactivex());

        assertTrue(KAAS.shared.disconnect().sync());

        assertFalse(KAAS.shared.isConnected().sync());
    }

    @Test
    public void kaasBleClientIsTheOneTheConnectionUses() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        // The client is read before connecting, so the check below shows the connection did not
        // replace it.
        KaasBleClient client = KAAS.shared.getKaasBleClient();
        await(KAAS.shared.connect(30).reactivex());

        assertSame(client, KAAS.shared.getKaasBleClient());
        assertTrue(client.getKaasDevice(VehicleSetUp.NAME).getConnectionState().isConnected());
    }

    @Test
    public void connectFailsWithoutSessionOrSelectedKey() throws Throwable {
        setUp = new VehicleSetUp();
        // With no selected key the connect fails with NoSelectedVirtualKeyException.
        assertTrue(failure(KAAS.shared.connect(5).reactivex()) instanceof NoSelectedVirtualKeyException);

        new SessionPrefsStore(setUp.app).clear();
        // With no session and still no key, SessionClosedException is reported, so the session
        // check comes before the key check.
        assertTrue(failure(KAAS.shared.connect(5).reactivex()) instanceof SessionClosedException);
    }

    @Test
    public void connectReportsAnAbsentVehicleASilentVehicleAndBluetoothOff() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        setUp.vehicle.setInRange(false);
        // The next attempt starts from the failure of the first, as an app retries; the end of the
        // first must not cancel it.
        TestSubscriber<ConnectionResult> retry = new TestSubscriber<>();
        // doOnError runs before the error reaches the failure helper; it brings the vehicle back
        // in range and starts the retry.
        assertTrue(failure(KAAS.shared.connect(2).reactivex().doOnError(notFound -> {
            setUp.vehicle.setInRange(true);
            // The peer ignores each message and never replies, so the retry finds the vehicle but
            // times out during authentication.
            setUp.vehicle.getProtocol().setAuthPeer((message, reply) -> { });
            KAAS.shared.connect(3).reactivex().subscribe(retry);
        })) instanceof KaaSBleScanDeviceNotFoundException);
        retry.awaitTerminalEvent(30, TimeUnit.SECONDS);
        retry.assertError(KaaSBleConnectionTimeoutException.class);

        setUp.vehicle.setState(RxBleClient.State.BLUETOOTH_NOT_ENABLED);
        // getClass is compared, not instanceof, so Bluetooth off must give the base
        // KaaSBleException and none of its subclasses.
        assertEquals(KaaSBleException.class, failure(KAAS.shared.connect(5).reactivex()).getClass());
    }
}
