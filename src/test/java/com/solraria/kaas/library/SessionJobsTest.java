/*
 * Tests the session jobs of KAAS.shared: making a session request token, opening a session with
 * the response token the BackendServer returns for it, keeping that session across clear and init,
 * closing it, refusing response tokens it cannot read, and closing the session when a backend
 * answers 401. The helpers mirror what an app and its server do: askBackend posts the request
 * token to the backend's session endpoint, and openSessionAt chains changeUrl, token creation,
 * askBackend and openSession. Each test starts from a cleared KAAS.shared and a fresh backend,
 * while the key store hook is installed once per JVM.
 */
package com.solraria.kaas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.util.Base64;

import com.solraria.kaas.backend.BackendServer;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.session.SessionRequestTokenJson;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Flowable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session jobs through {@code KAAS.shared}, against the backend and security stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own backend, which tearDown
     * stops.
     */
    private final BackendServer backend = new BackendServer();
    /**
     * Static, so it is shared by every test of this class in the JVM and the key store hook is
     * installed only once.
     */
    private static boolean keyStoreInstalled;

    @Before
    public void setUp() {
        // Once a JVM: the security controller is process-wide and keeps the keys it wrapped.
        if (!keyStoreInstalled) {
            AndroidKeyStoreStandIn.install(app);
            keyStoreInstalled = true;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clears the singleton first, so the next test can call init again.
        KAAS.shared.clear();
        backend.stop();
    }

    private KAAS.Config passingConfig() {
        // The one Config used by every init in this class, with the rooted, simulator and
        // debug-mode allowances switched on.
        return new KAAS.Config(app).allowRooted().allowRunOnSimulator().allowDebugMode();
    }

    private static SessionRequestTokenJson decode(SessionRequest request) {
        // A request token has the form "<version>$<Base64 JSON>", and split takes a regex, so the
        // dollar sign is escaped; for example "1$eyJ9" gives the parts "1" and "eyJ9".
        String[] parts = request.getToken().split("\\$");
        // Only version "1" tokens are decoded here; any other version fails the test at once.
        assertEquals("1", parts[0]);
        return new Gson().fromJson(new String(Base64.decode(parts[1], Base64.DEFAULT), StandardCharsets.UTF_8),
                SessionRequestTokenJson.class);
    }

    /** What the app's own server does with the token: posts it to the backend for a response token. */
    private static SessionResponse askBackend(String baseUrl, SessionRequest request) throws Exception {
        JsonObject body = new JsonObject();
        // The body is {"session_request_token": <token>}, the shape the backend's session endpoint
        // reads.
        body.addProperty("session_request_token", request.getToken());
        // The path "session" is added straight to baseUrl, so baseUrl must end with a slash.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl + "session"))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        // The response body is the assertion message, so a rejected request shows the backend's
        // own error text.
        assertEquals(response.body(), 200, response.statusCode());
        return new SessionResponse(JsonParser.parseString(response.body()).getAsJsonObject().get("session_response_token").getAsString());
    }

    /** A session opened with the backend's answer to a new token; the SDK calls baseUrl. */
    private static SessionRequest openSessionAt(String baseUrl) throws Throwable {
        // The URL is changed before the token is made, so the open and any later call go to
        // baseUrl.
        KAAS.shared.changeUrl(baseUrl);
        SessionRequest request = KAAS.shared.createSessionRequestToken().sync();
        assertEquals(OpenSessionResult.SUCCESSFUL, KAAS.shared.openSession(askBackend(baseUrl, request)).sync());
        return request;
    }

    private String startAndInit() throws Exception {
        String baseUrl = backend.start(0);
        KAAS.shared.init(passingConfig());
        return baseUrl;
    }

    private static SessionResponse responseOf(String version, String json) {
        // Builds a response token in the same "<version>$<Base64>" form as the request token,
        // without line wraps; for example responseOf("1", "{}") gives "1$e30=".
        return new SessionResponse(version + "$" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    @Test
    public void openSessionWithTheBackendsResponseOpensItAcrossInit() throws Throwable {
        // the stored base URL points the SDK at the stand-in, as a setting would
        String baseUrl = backend.start(0);
        // Unlike the other tests, this one stores the base URL in the session prefs before init
        // instead of calling changeUrl after it.
        new SessionPrefsStore(app).putString(SessionPrefsStore.SessionKey.BASE_URL, baseUrl);
        KAAS.shared.init(passingConfig());
        SessionRequest request = KAAS.shared.createSessionRequestToken().sync();
        assertEquals(OpenSessionResult.SUCCESSFUL, KAAS.shared.openSession(askBackend(baseUrl, request)).sync());
        assertTrue(KAAS.shared.isSessionOpened());

        // Clearing and then initialising again means the open state has to be read back from what
        // openSession stored.
        KAAS.shared.clear();
        KAAS.shared.init(passingConfig());
        assertTrue(KAAS.shared.isSessionOpened());
        // the response's credentials still sign the calls, and the backend accepts them
        assertEquals(0, ((Flowable<List<VirtualKey>>) KAAS.shared.getVirtualKeys().reactivex())
                .timeout(30, TimeUnit.SECONDS).blockingFirst().size());
    }

    @Test
    public void closeSessionClosesItAndDropsTheDeviceKey() throws Throwable {
        String key = decode(openSessionAt(startAndInit())).onlinePublicKey;
        // sync returns true here, and isSessionOpened turns false at once.
        assertTrue(KAAS.shared.closeSession().sync());
        assertFalse(KAAS.shared.isSessionOpened());
        // Getting a token after the close yields a different online key, which shows that the key
        // used for the session was dropped and a new one was made.
        assertNotEquals(key, decode(KAAS.shared.getSessionRequestToken().sync()).onlinePublicKey);
    }

    @Test
    public void openSessionRejectsTokensItCannotReadAndKeepsAnOpenSession() throws Throwable {
        String baseUrl = startAndInit();
        try {
            // A null response fails straight away with IllegalArgumentException, before any sync
            // is called.
            KAAS.shared.openSession(null);
            fail("null response accepted");
        } catch (IllegalArgumentException expected) {
            // the response must be given
        }
        // A version other than "1" gives UNKNOWN_ERROR, while a version "1" token whose JSON is
        // empty or unreadable gives INVALID_SESSION_RESPONSE_TOKEN; none of these opens a session.
        assertEquals(OpenSessionResult.UNKNOWN_ERROR, KAAS.shared.openSession(responseOf("2", "{}")).sync());
        assertEquals(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, KAAS.shared.openSession(responseOf("1", "{}")).sync());
        assertEquals(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, KAAS.shared.openSession(responseOf("1", "x")).sync());
        assertFalse(KAAS.shared.isSessionOpened());

        openSessionAt(baseUrl);
        // an open session is kept whatever the token
        assertEquals(OpenSessionResult.SUCCESSFUL, KAAS.shared.openSession(responseOf("2", "{}")).sync());
        assertTrue(KAAS.shared.isSessionOpened());
    }

    @Test
    public void callsNeedAnOpenSessionAndAnUnauthorizedAnswerClosesIt() throws Throwable {
        String baseUrl = startAndInit();
        RevokeVirtualKeyRequest revoke = new RevokeVirtualKeyRequest("vk-1");
        try {
            // With no open session the call fails with SessionClosedException instead of reaching
            // the backend.
            KAAS.shared.revokeVirtualKey(revoke).sync();
            fail("call without a session accepted");
        } catch (SessionClosedException expected) {
            // nothing reached the backend
        }

        // a backend that knows none of the session's credentials answers 401
        BackendServer stranger = new BackendServer();
        try {
            String strangerUrl = stranger.start(0);
            // The session is opened against the real backend, and only after that are calls
            // pointed at the stranger, which knows none of its credentials.
            openSessionAt(baseUrl);
            KAAS.shared.changeUrl(strangerUrl);
            try {
                KAAS.shared.revokeVirtualKey(revoke).sync();
                fail("unauthorized single call accepted");
            } catch (SessionClosedException expected) {
                // A single 401 both fails the call and closes the session.
                assertFalse(KAAS.shared.isSessionOpened());
            }

            // The session is opened again to check the streaming path, getVirtualKeys, in the same
            // way.
            openSessionAt(baseUrl);
            KAAS.shared.changeUrl(strangerUrl);
            try {
                ((Flowable<List<VirtualKey>>) KAAS.shared.getVirtualKeys().reactivex()).timeout(30, TimeUnit.SECONDS).blockingFirst();
                fail("unauthorized stream accepted");
            } catch (SessionClosedException expected) {
                assertFalse(KAAS.shared.isSessionOpened());
            }
        } finally {
            // Stopped in finally so its port is freed even when an assertion fails.
            stranger.stop();
        }
    }

    @Test
    public void createSessionRequestTokenCarriesTheDeviceOnlineKey() throws Throwable {
        // The backend is not started in this test; the token is decoded right after it is created.
        KAAS.shared.init(passingConfig());
        SessionRequestTokenJson token = decode(KAAS.shared.createSessionRequestToken().sync());
        assertTrue(token.onlinePublicKey.length() > 0);
        // Without user authentication no protected key is made, so the offline key field is left
        // empty.
        assertEquals("", token.offlinePublicKey);
    }

    @Test
    public void createSessionRequestTokenWithUserAuthenticationAddsTheProtectedKeyOnceTheLockScreenIsSet() throws Throwable {
        // Counts lock-screen prompts; the test expects exactly one.
        AtomicInteger lockScreenRequests = new AtomicInteger();
        UserAuthenticationController controller = new UserAuthenticationController() {
            @Override
            public Flowable<Boolean> requestUserAuthentication() {
                return Flowable.just(true);
            }

            @Override
            public Flowable<Boolean> requestSecureLockScreen() {
                // the user sets a lock screen, so the protected vault key can be made
                lockScreenRequests.incrementAndGet();
                // The Robolectric shadow makes KeyguardManager report a secure device from here
                // on, so the protected vault key can be made after this prompt.
                shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
                return Flowable.just(true);
            }

            @Override
            public void requestCancelAuthentication() {
            }
        };
        KAAS.shared.init(passingConfig().userAuthenticationController(controller));
        // The true argument takes the user-authentication path, which asks for a lock screen
        // because the device does not report itself secure until the prompt sets it.
        SessionRequestTokenJson token = decode(KAAS.shared.createSessionRequestToken(true).sync());
        assertEquals(1, lockScreenRequests.get());
        assertTrue(token.offlinePublicKey.length() > 0);
        // The protected key is a separate key pair, not the online key used again.
        assertNotEquals(token.onlinePublicKey, token.offlinePublicKey);
    }

    @Test
    public void createSessionRequestTokenEndsWhenTheLockScreenPromptIsLeftOpen() throws Throwable {
        AtomicInteger prompts = new AtomicInteger();
        AtomicInteger cancels = new AtomicInteger();
        UserAuthenticationController controller = new UserAuthenticationController() {
            @Override
            public Flowable<Boolean> requestUserAuthentication() {
                // Flowable.never never emits, so the authentication and lock-screen prompts stay
                // open forever.
                return Flowable.never();
            }

            @Override
            public Flowable<Boolean> requestSecureLockScreen() {
                prompts.incrementAndGet();
                return Flowable.never();
            }

            @Override
            public void requestCancelAuthentication() {
                cancels.incrementAndGet();
            }
        };
        KAAS.shared.init(passingConfig().userAuthenticationController(controller));
        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler, which RxJava's timeout operators use by default,
        // now run on this virtual clock, so the timeout can be made to fire without waiting in
        // real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            TestObserver<SessionRequest> token = KAAS.shared.createSessionRequestToken(true).reactivex().test();
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
            // The token chain runs on other threads, so the test waits up to 30 real seconds for
            // the prompt; advancing the clock before the timeout is scheduled would fire nothing.
            while (prompts.get() == 0 && System.nanoTime() < end) {
                Thread.sleep(10);
            }
            // Two minutes of virtual time pass at once; the test expects the token job's timeout
            // to fall within them.
            clock.advanceTimeBy(2, TimeUnit.MINUTES);

            token.awaitTerminalEvent(10, TimeUnit.SECONDS);
            token.assertError(TimeoutException.class);
            // When the timeout fires, requestCancelAuthentication is called exactly once to close
            // the open prompt.
            assertEquals(1, cancels.get());
        } finally {
            // Resetting the handler in finally gives later tests the real computation scheduler
            // back.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void getSessionRequestTokenLoadsTheKeyKeptInTheVault() throws Throwable {
        KAAS.shared.init(passingConfig());
        String created = decode(KAAS.shared.createSessionRequestToken().sync()).onlinePublicKey;
        // The token from getSessionRequestToken carries the same online key that
        // createSessionRequestToken just made, so the stored key is loaded instead of a new one
        // being made.
        assertEquals(created, decode(KAAS.shared.getSessionRequestToken().sync()).onlinePublicKey);
    }
}
