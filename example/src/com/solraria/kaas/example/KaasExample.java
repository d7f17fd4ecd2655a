/*
 * Runs the SDK's app flow once inside a Robolectric test. It installs the key store and the
 * vehicle, starts the backend, initialises KAAS.shared against that backend, then makes each SDK
 * call in a fixed order through step(). step() prints either a result or a failure and never stops
 * the run, so a failed call leaves later calls to run against whatever state it left behind.
 * Blocking calls use sync() or rx(). Callback calls go through viaPeer(), whose future the
 * callback completes with either the result or the error. The backend is stopped in a finally
 * block.
 */
package com.solraria.kaas.example;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solraria.kaas.backend.BackendServer;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.security.core.StandInSession;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;
import com.solraria.kaas.vehicle.VehicleStandIn;
import com.solraria.kaas.vehicle.VehicleTlsPeer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import norralor.CustomLogger;
import norralor.DelegatingListenerBase_1;
import norralor.KaasMethodExtensions_DelegatingGetSelectedVirtualKeyCallBack;
import norralor.KaasMethodExtensions_DelegatingReceiveBluetoothConnectionResultCallback;
import norralor.KaasMethodExtensions_DelegatingReceiveCommandResultCallback;
import norralor.KaasMethodExtensions_DelegatingReceiveDisconnectCallback;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the SDK, from init to closing the session, against the backend and vehicle
 * stand-ins, with Robolectric as the Android host. Run it with {@code mvn -B test -Pexample}; each
 * step prints its result, or its error, and the next step runs either way.
 */
@RunWith(RobolectricTestRunner.class)
public class KaasExample {

    /**
     * Id under which the backend records the vehicle; the create virtual key step names it as the
     * key's device.
     */
    private static final String SHARED_DEVICE = "vehicle-1";
    /**
     * The same name is given to the vehicle object and to the backend's shared device record.
     */
    private static final String BLUETOOTH_NAME = "ACCM0a1b2c3d4e5f6g7h";
    /**
     * One key id is used by the create, select and revoke steps, so those three act on the same
     * key.
     */
    private static final String VIRTUAL_KEY = "vk-example-1";

    /** One step of the app: returns what it prints. */
    private interface Job {
        /**
         * A returned Throwable is not printed as a result: step() rethrows it and reports the step
         * as failed.
         */
        Object run() throws Throwable;
    }

    @Test
    public void run() throws Exception {
        // This Robolectric application is used both by the key store install and by the SDK
        // config.
        Application app = RuntimeEnvironment.getApplication();
        // Installed before KAAS.shared.init, so the SDK's key store calls made after init reach
        // it.
        AndroidKeyStoreStandIn.install(app);

        // The vehicle: advertises its Bluetooth name and signs the security session with its identity key.
        VehicleStandIn vehicle = VehicleStandIn.install(new VehicleStandIn(BLUETOOTH_NAME, UUID.randomUUID()));
        // A new key pair is generated on every run; its public key goes to the backend as the
        // vehicle's identity below.
        VehicleTlsPeer vehicleTls = new VehicleTlsPeer(StandInSession.generateKeyPair(), null);
        vehicle.getProtocol().setAuthPeer(vehicleTls);
        // Puts 42.5 PERCENT on the vehicle under the fuel level item, which the read vehicle data
        // step asks for later.
        vehicle.getProtocol().setVehicleData(Item.ITEM_FUELLEVEL.getValue(), 42.5f, "PERCENT");

        // The backend, on loopback: knows the vehicle; it issues the app's credentials with the session.
        BackendServer backend = new BackendServer()
                .addSharedDevice(SHARED_DEVICE, BLUETOOTH_NAME, "RABBIT", vehicleTls.getPublicKeyBase64());
        // The returned URL is given to the SDK, and sessionResponseFor appends "session" to it
        // directly.
        String baseUrl = backend.start(0);
        System.out.println("[example] backend stand-in at " + baseUrl);

        // KAAS.shared is a single shared instance, so init and every later call in this method
        // configure and use the same object.
        KAAS.shared.init(new KAAS.Config(app)
                // Robolectric's device reads as a rooted, debuggable emulator
                .allowRunOnSimulator().allowRooted().allowDebugMode()
                .setLogger(new PrintingLogger()));
        // Called after init, so the SDK talks to the loopback backend rather than its configured
        // URL.
        KAAS.shared.changeUrl(baseUrl);

        // step() catches every Throwable, so this block normally runs through all steps; the
        // finally still stops the server if anything else throws.
        try {
            // The app sends the session request token to its own server and opens the session with the answer.
            SessionRequest[] request = new SessionRequest[1];
            // The one-element array lets this lambda hand the token to the next one, since
            // captured locals must be effectively final. If this step fails, request[0] stays
            // null, and the next step's request.getToken() throws NullPointerException, which is
            // printed as that step's failure.
            step("create session token", () -> request[0] = KAAS.shared.createSessionRequestToken().sync());
            step("open session", () -> KAAS.shared.openSession(sessionResponseFor(baseUrl, request[0])).sync());
            // blockingFirst waits only for the first emission; with no emission within 30 seconds,
            // the timeout raises TimeoutException and the step is printed as failed.
            step("fetch virtual keys", () -> KAAS.shared.getVirtualKeys().rx().timeout(30, TimeUnit.SECONDS).blockingFirst());
            // Valid from an hour ago to a day ahead, so the key is already active when it is
            // selected and used. The 10, "FFFF" and true are passed as they stand.
            step("create virtual key", () -> KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest(VIRTUAL_KEY,
                    SHARED_DEVICE, DateTime.now().minusHours(1), DateTime.now().plusDays(1), 10, "FFFF", true)).sync());
            step("select virtual key", () -> KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest(VIRTUAL_KEY)).sync());
            // A fresh future for each callback step. Both callbacks complete it normally, the
            // failure with the Throwable as its value, so step() tells them apart with instanceof.
            CompletableFuture<Object> selected = new CompletableFuture<>();
            step("selected virtual key", () -> viaPeer(KAAS.shared.getSelectedVirtualKey(), selected,
                    new KaasMethodExtensions_DelegatingGetSelectedVirtualKeyCallBack() {
                        @Override public void onSuccess(Object result) { selected.complete(result); }
                        @Override public void onFailure(Throwable error) { selected.complete(error); }
                    }));
            // Waits on the scan with 10 as its argument; connect below relies on the device this
            // scan finds.
            step("scan", () -> KAAS.shared.scan(10).sync());
            CompletableFuture<Object> connected = new CompletableFuture<>();
            step("connect", () -> viaPeer(KAAS.shared.connect(30), connected,
                    new KaasMethodExtensions_DelegatingReceiveBluetoothConnectionResultCallback() {
                        @Override public void onSuccess(Object result) { connected.complete(result); }
                        @Override public void onFailure(Throwable error) { connected.complete(error); }
                    }));
            CompletableFuture<Object> commandResult = new CompletableFuture<>();
            // Sent on the connection opened by the connect step; if connect failed, this step
            // reports its own failure and the run goes on.
            step("send command", () -> viaPeer(KAAS.shared.sendCommand(new Command((byte) 0x01)), commandResult,
                    new KaasMethodExtensions_DelegatingReceiveCommandResultCallback() {
                        @Override public void onSuccess(Object result) { commandResult.complete(result); }
                        @Override public void onFailure(Throwable error) { commandResult.complete(error); }
                    }));
            // Asks for the fuel level item and prints only the fuelLevel field of the answer, the
            // value set on the vehicle above.
            step("read vehicle data", () -> KAAS.shared.getVehicleData(
                    new DataItem(new DataItem.Entry(Item.ITEM_FUELLEVEL, 4))).sync().fuelLevel);
            CompletableFuture<Object> disconnected = new CompletableFuture<>();
            step("disconnect", () -> viaPeer(KAAS.shared.disconnect(), disconnected,
                    new KaasMethodExtensions_DelegatingReceiveDisconnectCallback() {
                        @Override public void onSuccess(Object result) { disconnected.complete(result); }
                        @Override public void onFailure(Throwable error) { disconnected.complete(error); }
                    }));
            // Revokes the key created earlier by its id, after disconnect, and before the session
            // it belongs to is closed.
            step("revoke virtual key", () -> KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest(VIRTUAL_KEY)).sync());
            step("close session", () -> KAAS.shared.closeSession().sync());
        } finally {
            // Runs whatever the steps did, so the port is released even when a step fails.
            backend.stop();
        }
    }

    private static void step(String name, Job job) {
        try {
            // Any exception from run(), checked or not, lands in the catch below.
            Object result = job.run();
            if (result instanceof Throwable) {
                // Turns a Throwable that a callback delivered as a value into a failure, the same
                // as one thrown directly.
                throw (Throwable) result;
            }
            System.out.println("[example] " + name + ": " + result);
        } catch (Throwable error) {
            // The error is printed, not rethrown, so the next step runs.
            System.out.println("[example] " + name + " FAILED: " + error);
        }
    }

    /**
     * What the app's own server does with the session request token: posts it to the backend's
     * POST /session and hands the session response token it answers back to the app.
     */
    private static SessionResponse sessionResponseFor(String baseUrl, SessionRequest request) throws Exception {
        // Builds the body {"session_request_token": <token>} from the request's token.
        JsonObject body = new JsonObject();
        body.addProperty("session_request_token", request.getToken());
        // The status code is not checked; only the body is read.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl + "session"))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        // A body that is not a JSON object throws IllegalStateException from getAsJsonObject. A
        // missing field makes get return null and getAsString throw NullPointerException. Either
        // one reaches step() as a failure.
        return new SessionResponse(JsonParser.parseString(response.body()).getAsJsonObject()
                .get("session_response_token").getAsString());
    }

    /**
     * Hands the call to a .NET peer, as the app's bindings do, and waits for the first result or
     * error that the peer receives.
     */
    private static Object viaPeer(Callable<?, ?> call, CompletableFuture<Object> received, DelegatingListenerBase_1 peer)
            throws Exception {
        // async returns before any callback has run; the result arrives only through the peer
        // completing the future.
        call.async(peer);
        // Throws TimeoutException if the peer is not called within 60 seconds, and step() prints
        // that as the step's failure.
        return received.get(60, TimeUnit.SECONDS);
    }

    /** The .NET app's logger: its managed side would write each line; here it is printed. */
    private static final class PrintingLogger extends CustomLogger {
        /**
         * Shared by every level and overload; level is the prefix letter or letters printed before
         * the tag.
         */
        private static void line(String level, String tag, Throwable throwable, String format, Object[] args) {
            // A null format (the throwable-only overloads) prints an empty message. With no args,
            // the format is printed verbatim, so a "%" in it is not parsed; otherwise
            // String.format fills it in.
            String message = format == null ? "" : args == null || args.length == 0 ? format : String.format(format, args);
            // The throwable, if any, is appended through its toString, not its stack trace.
            System.out.println("  " + level + "/" + tag + ": " + message + (throwable == null ? "" : " " + throwable));
        }

        /**
         * Each of the six levels has three overloads, message only, throwable only and both, all
         * mapped onto line() with the level's letter.
         */
        @Override public void v(String tag, String format, Object[] args) { line("V", tag, null, format, args); }
        @Override public void v(String tag, Throwable throwable) { line("V", tag, throwable, null, null); }
        @Override public void v(String tag, Throwable throwable, String format, Object[] args) { line("V", tag, throwable, format, args); }
        @Override public void d(String tag, String format, Object[] args) { line("D", tag, null, format, args); }
        @Override public void d(String tag, Throwable throwable) { line("D", tag, throwable, null, null); }
        @Override public void d(String tag, Throwable throwable, String format, Object[] args) { line("D", tag, throwable, format, args); }
        @Override public void i(String tag, String format, Object[] args) { line("I", tag, null, format, args); }
        @Override public void i(String tag, Throwable throwable) { line("I", tag, throwable, null, null); }
        @Override public void i(String tag, Throwable throwable, String format, Object[] args) { line("I", tag, throwable, format, args); }
        @Override public void w(String tag, String format, Object[] args) { line("W", tag, null, format, args); }
        @Override public void w(String tag, Throwable throwable) { line("W", tag, throwable, null, null); }
        @Override public void w(String tag, Throwable throwable, String format, Object[] args) { line("W", tag, throwable, format, args); }
        @Override public void e(String tag, String format, Object[] args) { line("E", tag, null, format, args); }
        @Override public void e(String tag, Throwable throwable) { line("E", tag, throwable, null, null); }
        @Override public void e(String tag, Throwable throwable, String format, Object[] args) { line("E", tag, throwable, format, args); }
        @Override public void wtf(String tag, String format, Object[] args) { line("WTF", tag, null, format, args); }
        @Override public void wtf(String tag, Throwable throwable) { line("WTF", tag, throwable, null, null); }
        @Override public void wtf(String tag, Throwable throwable, String format, Object[] args) { line("WTF", tag, throwable, format, args); }
    }
}
