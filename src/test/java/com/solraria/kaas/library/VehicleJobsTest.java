/*
 * Tests the vehicle jobs of KAAS.shared (sending commands, delivering ECU messages at connection,
 * and discovering, reading and watching vehicle data) against the vehicle, its TLS peer and the
 * backend that VehicleSetUp wires together. Each test builds a VehicleSetUp, optionally with a
 * selected key and a live connection, and then drives KAAS.shared and checks what the vehicle or
 * backend received. Work that happens asynchronously is waited for by polling with waitFor. Some
 * tests install RxJavaPlugins subscribe hooks to delay or record Single subscriptions, and always
 * remove them in finally so that other tests are not affected.
 */
package com.solraria.kaas.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleNotConnectedException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.Unit;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.security.core.StandInSession;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.internal.operators.flowable.FlowableElementAtSingle;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vehicle command and data jobs of KAAS.shared against the vehicle and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    /**
     * Set by each test, so tearDown can stop that test's backend; it stays null if VehicleSetUp
     * threw, and tearDown handles that case.
     */
    private VehicleSetUp setUp;

    @After
    public void tearDown() throws Exception {
        VehicleSetUp.tearDown(setUp);
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return waitFor(30, condition);
    }

    /**
     * Polls every 100 ms until the condition holds or the deadline passes. The last line checks
     * the condition once more, so one that became true just at the deadline still counts; with 3
     * seconds there are about 30 polls.
     */
    private static boolean waitFor(int seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void sendCommandReachesTheVehicleAndItsLogReachesTheBackend() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey().connected();

        // Sends the single command byte over the connection made by connected().
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(new Command((byte) 0x21)).sync());

        // The first TLS record the vehicle received is exactly the command byte, with nothing
        // added.
        assertArrayEquals(new byte[]{0x21}, setUp.tls.getRecords().get(0));
        // The command log reaches the backend asynchronously after sendCommand completes, so it is
        // polled for.
        assertTrue("no ECU command reached the backend", waitFor(() -> !setUp.backend.getEcuCommands().isEmpty()));
        JsonObject logged = setUp.backend.getEcuCommands().get(0);
        // The log is filed under the shared device id that VehicleSetUp registered for this
        // vehicle.
        assertEquals("vehicle-1", logged.get("shared_device_id").getAsString());
        // The logged message, once Base64 decoded, is the command byte followed by the two bytes
        // this test expects.
        assertArrayEquals(new byte[]{0x21, 0x00, (byte) 0x90},
                Base64.getDecoder().decode(logged.get("encoded_message").getAsString()));
    }

    @Test
    public void sendCommandTakesAReplyThatComesBeforeItsWriteEnds() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey().connected();
        // Holds up each first-element subscription until the vehicle has the command and has answered,
        // so a sender that listens only after writing misses the reply.
        RxJavaPlugins.setOnSingleSubscribe((single, observer) -> {
            // Only subscriptions of the element-at Single are held, and only once the vehicle has
            // a record, or up to 3 seconds; the extra second lets the reply arrive before the
            // sender's listener is subscribed.
            if (single instanceof FlowableElementAtSingle && waitFor(3, () -> !setUp.tls.getRecords().isEmpty())) {
                Thread.sleep(1000);
            }
            // The observer is returned unchanged, so the hook only delays a subscription and never
            // alters what it receives.
            return observer;
        });
        try {
            // Passes 5 as the timeout argument; success here means the reply that came before the
            // write ended was still taken.
            assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(new Command((byte) 0x21), 5).sync());
        } finally {
            RxJavaPlugins.setOnSingleSubscribe(null);
        }
    }

    @Test
    public void sendCommandWithTimeoutFailsWhenTheVehicleDoesNotAnswer() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey().connected();
        // An auth peer that drops every message, so the vehicle never answers the command.
        setUp.vehicle.getProtocol().setAuthPeer((message, reply) -> { });

        // toFlowable().test() collects the outcome; errors().get(0) throws if no error arrived
        // within the 30 seconds.
        Throwable error = KAAS.shared.sendCommand(new Command((byte) 0x22), 1).reactivex()
                .toFlowable().test().awaitDone(30, TimeUnit.SECONDS).errors().get(0);

        // The error's text is the assertion message, so an unexpected error type shows what it
        // was.
        assertTrue(error.toString(), error instanceof TimeoutException);
    }

    @Test
    public void sendCommandNeedsACommandAConnectionAndASession() throws Throwable {
        // No connected() call, so the session is open but there is no Bluetooth connection.
        setUp = new VehicleSetUp().withSelectedKey();
        try {
            KAAS.shared.sendCommand(null);
            fail("null command accepted");
        } catch (IllegalArgumentException expected) {
            // the command must be given
        }
        // With an open session but no connection, the job fails with KaaSBleNotConnectedException.
        assertTrue(failure(KAAS.shared.sendCommand(new Command((byte) 0x21)).reactivex()) instanceof KaaSBleNotConnectedException);

        new SessionPrefsStore(setUp.app).clear();
        // With the session prefs cleared and still no connection, the job fails with
        // SessionClosedException, so the session check comes before the connection check.
        assertTrue(failure(KAAS.shared.sendCommand(new Command((byte) 0x21)).reactivex()) instanceof SessionClosedException);
        // Neither failed attempt wrote anything to the vehicle.
        assertTrue(setUp.tls.getRecords().isEmpty());
    }

    @Test
    public void connectionSendsTheKeysEcuMessagesToTheVehicle() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        // What getVirtualKeys does after fetching the keys: cache their devices' ECU messages.
        RepositoryFactory.INSTANCE.getEcuMessageRepository().getEcuMessages(Collections.singletonList("vehicle-1"))
                .subscribeOn(Schedulers.io()).blockingGet();
        // The connection is made only after the ECU messages are cached, so the connection is what
        // sends them.
        setUp.connected();

        assertTrue("the key grant did not reach the vehicle",
                waitFor(() -> !setUp.vehicle.getProtocol().getEcuMessages().isEmpty()));
        String grant = new String(setUp.vehicle.getProtocol().getEcuMessages().get(0), StandardCharsets.UTF_8);
        // The message the vehicle received is read as UTF-8 text and must contain "serial_number".
        assertTrue(grant, grant.contains("serial_number"));
    }

    @Test
    public void aConnectionTheVehicleRejectedStillSendsTheEcuMessagesBeforeTheNextSession() throws Throwable {
        setUp = new VehicleSetUp().withSelectedKey();
        // The vehicle answers the client hello with a fatal alert.
        setUp.vehicle.getProtocol().setAuthPeer((message, reply) -> reply.accept(new byte[]{message[0], StandInSession.ALERT, 2, 42}));
        // The first connection fails with KaaSBleAuthenticationException because of that alert.
        assertTrue(failure(KAAS.shared.connect(30).reactivex().firstOrError()) instanceof KaaSBleAuthenticationException);
        // ECU messages are cached only after the failed connection, as getVirtualKeys would do
        // between the two sessions.
        RepositoryFactory.INSTANCE.getEcuMessageRepository().getEcuMessages(Collections.singletonList("vehicle-1"))
                .subscribeOn(Schedulers.io()).blockingGet();
        List<Integer> atHandshake = new CopyOnWriteArrayList<>();
        // Records how many ECU messages the vehicle holds at each handshake message, then passes
        // the message on to the TLS peer so that the handshake completes normally.
        setUp.vehicle.getProtocol().setAuthPeer((message, reply) -> {
            atHandshake.add(setUp.vehicle.getProtocol().getEcuMessages().size());
            setUp.tls.received(message, reply);
        });

        setUp.connected();

        // The count seen at the first handshake message is above zero, so the ECU messages went
        // out before the new session began.
        assertTrue("the key grant did not reach the vehicle before the session", atHandshake.get(0) > 0);
    }

    @Test
    public void discoverVehicleDataListsTheVehiclesItems() throws Throwable {
        setUp = vehicleWithData();

        // The list is in this order: fuel level, then odometer.
        assertEquals(Arrays.asList(Item.ITEM_FUELLEVEL, Item.ITEM_ODOMETER), KAAS.shared.discoverVehicleData().sync());
    }

    @Test
    public void readRawVehicleDataReturnsTheVehiclesValues() throws Throwable {
        setUp = vehicleWithData();
        SynthesisRequest request = new SynthesisRequest();
        request.addItem(Item.ITEM_FUELLEVEL.getValue());

        // Takes the first object reported for the fuel level.
        SynthesisObject fuel = KAAS.shared.readRawVehicleData(request).sync()
                .getSynthesisResponseItems().get(Item.ITEM_FUELLEVEL).get(0);

        // The delta is 0, so the float must come back exactly as set.
        assertEquals(42.5f, ((Number) fuel.getValue()).floatValue(), 0f);
        assertEquals(Unit.PERCENT, fuel.getUnit());
    }

    @Test
    public void getVehicleDataFillsTheRequestedItems() throws Throwable {
        setUp = vehicleWithData();

        VehicleDataResponse data = KAAS.shared.getVehicleData(new DataItem(
                new DataItem.Entry(Item.ITEM_FUELLEVEL, 1), new DataItem.Entry(Item.ITEM_ODOMETER, 1))).sync();

        assertEquals(42.5f, ((Number) data.fuelLevel.item.getValue()).floatValue(), 0f);
        // The odometer value, set as a long, comes back with the same value and the kilometer
        // unit.
        assertEquals(12345L, ((Number) data.odometer.item.getValue()).longValue());
        assertEquals(Unit.KILOMETER, data.odometer.item.getUnit());
    }

    @Test
    public void getVehicleDataCountsTheItemThatOpensANewRequest() throws Throwable {
        setUp = vehicleWithData();
        // Records the items of each data request the SDK sends.
        List<List<Long>> requests = new CopyOnWriteArrayList<>();
        // Wraps the observer of every SingleJust subscription and records the items of each
        // GetVehicleDataRequest that passes through onSuccess; all other Singles and values pass
        // through unchanged.
        RxJavaPlugins.setOnSingleSubscribe((single, observer) -> !(single instanceof SingleJust) ? observer : new SingleObserver<Object>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                observer.onSubscribe(disposable);
            }

            @Override
            public void onSuccess(Object value) {
                if (value instanceof GetVehicleDataRequest) {
                    requests.add(((GetVehicleDataRequest) value).getItems());
                }
                observer.onSuccess(value);
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }
        });
        try {
            KAAS.shared.getVehicleData(new DataItem(new DataItem.Entry(Item.ITEM_FUELLEVEL, 100),
                    new DataItem.Entry(Item.ITEM_ODOMETER, 200), new DataItem.Entry(Item.ITEM_GAS_LEVEL, 100))).sync();
        } finally {
            RxJavaPlugins.setOnSingleSubscribe(null);
        }

        // The three entries go out as three separate requests, each carrying one item, in the
        // order shown.
        assertEquals(Arrays.asList(Arrays.asList(1L), Arrays.asList(14L), Arrays.asList(2L)), requests);
    }

    @Test
    public void vehicleDataChangedEmitsAChangeOnTheVehicle() throws Throwable {
        setUp = vehicleWithData();
        SynthesisChangedOptions onChange = new SynthesisChangedOptions();
        onChange.setOnChange(true);
        SynthesisChangedRequest request = new SynthesisChangedRequest();
        request.addItem(Item.ITEM_FUELLEVEL, onChange);
        // Subscribes before the data changes, so that the subscription can report the first
        // change.
        TestSubscriber<SynthesisResponse> changes = KAAS.shared.vehicleDataChanged(request).reactivex().test();

        // The fuel level drops on the vehicle until the subscription, set up meanwhile, reports it.
        float level = 42.5f;
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (changes.valueCount() == 0 && changes.errorCount() == 0 && System.nanoTime() < end) {
            // Each pass lowers the level by 0.5 every 500 ms (42.0, then 41.5, and so on) until a
            // value or an error arrives or 30 seconds pass.
            level -= 0.5f;
            setUp.vehicle.getProtocol().setVehicleData(Item.ITEM_FUELLEVEL.getValue(), level, "PERCENT");
            Thread.sleep(500);
        }

        changes.assertNoErrors();
        SynthesisObject fuel = changes.values().get(0).getSynthesisResponseItems().get(Item.ITEM_FUELLEVEL).get(0);
        float reported = ((Number) fuel.getValue()).floatValue();
        // The level only ever drops, so a reported value below 42.5 and no lower than the last
        // value written shows that the value came from one of these changes.
        assertTrue("reported " + reported, reported < 42.5f && reported >= level);
    }

    private static VehicleSetUp vehicleWithData() throws Throwable {
        VehicleSetUp setUp = new VehicleSetUp();
        // The data is set before withSelectedKey and connected run, so it is in place when the
        // connection is made.
        setUp.vehicle.getProtocol().setVehicleData(Item.ITEM_FUELLEVEL.getValue(), 42.5f, "PERCENT");
        setUp.vehicle.getProtocol().setVehicleData(Item.ITEM_ODOMETER.getValue(), 12345L, "KILOMETER");
        return setUp.withSelectedKey().connected();
    }

    private static Throwable failure(Single<?> single) {
        TestObserver<?> observer = single.test();
        observer.awaitTerminalEvent(30, TimeUnit.SECONDS);
        // Exactly one error is required, so a Single that succeeds or is still pending after 30
        // seconds fails the test here.
        assertEquals(1, observer.errorCount());
        return observer.errors().get(0);
    }
}
