/*
 * Tests the virtual key jobs of KAAS.shared (create, update, list, revoke, push token refresh and
 * logging) against a BackendServer that knows one shared device. Before each test, setUp starts
 * the backend, initialises KAAS, and opens a session the way an app would: it posts the request
 * token to the session endpoint and passes the returned response token to openSession. The create
 * and getVirtualKeys helpers give each test one call for a key and one for the first list emitted,
 * and tearDown clears KAAS and stops the backend.
 */
package com.solraria.kaas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solraria.kaas.backend.BackendServer;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.library.preferences.AppConfigStore;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;

import io.reactivex.Flowable;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The virtual key jobs of KAAS.shared against the backend stand-in, in a session opened with the
 * backend's answer to POST /session.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeyJobsTest {

    /**
     * A fixed instant, so the validity dates can be compared exactly with what the backend
     * returns.
     */
    private static final DateTime START = new DateTime(1_800_000_000_000L);
    private static boolean keyStoreInstalled;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The device's Bluetooth name, KAAS-1, is what getBluetoothName reports for keys made for
     * vehicle-1.
     */
    private final BackendServer backend = new BackendServer()
            .addSharedDevice("vehicle-1", "KAAS-1", "RABBIT", "cHVibGljLWtleQ==");

    @Before
    public void setUp() throws Throwable {
        // Once a JVM: the security controller is process-wide and keeps the keys it wrapped.
        if (!keyStoreInstalled) {
            AndroidKeyStoreStandIn.install(app);
            keyStoreInstalled = true;
        }
        String baseUrl = backend.start(0);
        KAAS.shared.init(new KAAS.Config(app).allowRooted().allowRunOnSimulator().allowDebugMode());
        // The URL is changed before the token is made, so token creation, the open and every later
        // call use this backend.
        KAAS.shared.changeUrl(baseUrl);
        // What the app's own server does with the token: posts it to the backend for a response token.
        JsonObject body = new JsonObject();
        body.addProperty("session_request_token", KAAS.shared.createSessionRequestToken().sync().getToken());
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl + "session"))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        SessionResponse token = new SessionResponse(
                JsonParser.parseString(response.body()).getAsJsonObject().get("session_response_token").getAsString());
        // Every test starts with an open session; if it fails to open, this fails the test before
        // the test body runs.
        assertEquals(OpenSessionResult.SUCCESSFUL, KAAS.shared.openSession(token).sync());
    }

    @After
    public void tearDown() throws Exception {
        KAAS.shared.clear();
        backend.stop();
    }

    /**
     * Each key is valid for seven days from START and allows 10 actions with the mask "ALL"; the
     * last argument is the flag that the update test sets to false.
     */
    private static VirtualKey create(String id) throws Throwable {
        return KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest(id, "vehicle-1", START, START.plusDays(7),
                10, "ALL", true)).sync();
    }

    private static List<VirtualKey> getVirtualKeys() {
        // Takes only the first list emitted and waits at most 30 seconds for it.
        return ((Flowable<List<VirtualKey>>) KAAS.shared.getVirtualKeys().reactivex())
                .timeout(30, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void getVirtualKeysFetchesVerifiedKeysAndEmitsTheCachedOnesOffline() throws Throwable {
        create("vk-1");

        List<VirtualKey> fetched = getVirtualKeys();
        // Once the backend is stopped, the second call can only be answered from the list cached
        // by the first.
        backend.stop();
        List<VirtualKey> offline = getVirtualKeys();

        assertEquals(1, fetched.size());
        assertEquals("KAAS-1", fetched.get(0).getBluetoothName());
        assertEquals(START.plusDays(7), fetched.get(0).getValidityEndDate());
        assertEquals("vk-1", offline.get(0).getId());
    }

    @Test
    public void aKeyWhoseSignatureDoesNotVerifyWithTheBackendKeyIsRejected() throws Throwable {
        create("vk-1");
        // the session names another backend's key, so this backend's signature no longer verifies
        new SessionPrefsStore(app).putString(SessionPrefsStore.SessionKey.MIDDLEWARE_PUBLIC,
                new BackendServer().getPublicKeyBase64());
        try {
            getVirtualKeys();
            fail("key with a bad signature accepted");
        } catch (SecurityException expected) {
            assertEquals("Invalid virtual key signature", expected.getMessage());
        }
    }

    @Test
    public void createVirtualKeyMakesAKeyForTheSharedDevice() throws Throwable {
        VirtualKey key = create("vk-1");

        assertEquals("vk-1", key.getId());
        assertEquals("vehicle-1", key.getVehicleId());
        assertEquals("KAAS-1", key.getBluetoothName());
        // A newly created key starts at version 1.
        assertEquals(1, key.getVirtualKeyVersion());
    }

    @Test
    public void updateVirtualKeyChangesTheGrantedRights() throws Throwable {
        create("vk-1");

        // The update carries the current version 1 and changes the end date to eight days, the
        // action count to 2 and the mask to "OPEN"; the backend raises the version to 2.
        VirtualKey updated = KAAS.shared.updateVirtualKey(new UpdateVirtualKeyRequest("vk-1", "integrator", 1, START,
                START.plusDays(8), 2, "OPEN", true)).sync();

        assertEquals(2, updated.getVirtualKeyVersion());
        assertEquals("OPEN", updated.getActionsAllowedMask());
        assertEquals(2, updated.getNumberOfActionsAllowed());
        // A fresh list shows the new end date, so the update reached the backend.
        assertEquals(START.plusDays(8), getVirtualKeys().get(0).getValidityEndDate());
    }

    @Test
    public void anUpdateThatChangesTheOnlineFlagLeavesOneCopyOfTheKey() throws Throwable {
        create("vk-1");

        KAAS.shared.updateVirtualKey(new UpdateVirtualKeyRequest("vk-1", "integrator", 1, START, START.plusDays(9),
                7, "LOCK", false)).sync();

        List<VirtualKey> keys = getVirtualKeys();
        // After the flag changes, the list holds one key at version 2, not the old copy next to
        // the new one.
        assertEquals(1, keys.size());
        assertEquals(2, keys.get(0).getVirtualKeyVersion());
        assertEquals("LOCK", keys.get(0).getActionsAllowedMask());
    }

    @Test
    public void createVirtualKeyForAnUnknownVehicleFailsAndTheListStaysUsable() throws Throwable {
        create("vk-1");
        try {
            KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest("vk-2", "vehicle-unknown", START,
                    START.plusDays(7), 10, "ALL", true)).sync();
            fail("key for an unknown vehicle created");
        } catch (ApiException expected) {
            // the backend's refusal reaches the caller
        }
        // The failed call leaves the earlier key listed and the list still usable.
        assertEquals("vk-1", getVirtualKeys().get(0).getId());
    }

    @Test
    public void revokeVirtualKeyRemovesItFromTheBackend() throws Throwable {
        create("vk-1");

        // Revoking answers OK, and the next list from the backend is empty.
        assertEquals(RevokeVirtualKeyResult.OK, KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest("vk-1")).sync());
        assertTrue(getVirtualKeys().isEmpty());
    }

    @Test
    public void onTokenRefreshUpdatesTheClientDevice() throws Throwable {
        assertTrue(KAAS.shared.onTokenRefresh("push-token-1").sync());

        // The backend files the push token under the client device for the API key stored in the
        // app config.
        assertEquals("push-token-1", backend.getClientDevice(new AppConfigStore(app).getConfig(AppConfigStore.ConfigKey.API_KEY, "")));
    }

    @Test
    public void theBackendExchangeIsLoggedWithoutTheKeysItCarries() throws Throwable {
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy implements Plop.Tree and records the arguments of every call made to it,
        // whatever the method, so every log line ends up in lines.
        Plop.addTree((Plop.Tree) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Plop.Tree.class},
                (proxy, method, args) -> lines.add(Arrays.deepToString(args))));

        create("vk-1");

        assertFalse(lines.isEmpty());
        String apiKey = new AppConfigStore(app).getConfig(AppConfigStore.ConfigKey.API_KEY, "");
        for (String line : lines) {
            // No log line may contain the signature_middleware field name or the stored API key
            // value.
            assertFalse(line, line.contains("signature_middleware") || line.contains(apiKey));
        }
    }
}
