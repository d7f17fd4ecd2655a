/*
 * Tests the lifecycle and backend calls of KAAS.shared under Robolectric: init and clear, the
 * safety check, the configured authentication controller, URL change, push notifications and key
 * selection. tearDown clears the singleton and stops the server, because the singleton outlives
 * each test and rejects a second init. Backend traffic is observed through a loopback HttpServer
 * that records the method and path of each request. waitFor polls for up to 10 seconds, because a
 * request or a posted task may come after the call that caused it returns.
 */
package com.solraria.kaas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.push.PushMessage;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Flowable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KAASTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, so a copy-on-write list
     * avoids sharing a plain list between them.
     */
    private final CopyOnWriteArrayList<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Cleared first so that the next test's init is accepted; the server is then stopped only
        // if this test started one.
        KAAS.shared.clear();
        if (server != null) {
            server.stop(0);
        }
    }

    /** What a Robolectric host needs to pass the safety check, as a real app on an emulator would. */
    private KAAS.Config passingConfig() {
        // Each allowance turns off one part of the safety check: rooted device, simulator and
        // debug mode.
        return new KAAS.Config(app).allowRooted().allowRunOnSimulator().allowDebugMode();
    }

    /** A backend on loopback that records each request and answers it with an empty JSON body. */
    private String startBackend() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context matches every path, so any request the library makes is recorded.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "{}".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is read back from the bound address, since it was chosen at bind time.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Checked once more after the deadline, so a condition that became true during the last
        // sleep still counts.
        return condition.getAsBoolean();
    }

    @Test
    public void initBuildsTheLibraryOnceAndRejectsNullOrSecondConfig() {
        try {
            // The cast picks the Config overload of init for the null argument.
            KAAS.shared.init((KAAS.Config) null);
            fail("null config accepted");
        } catch (IllegalArgumentException expected) {
            // the code's exception for a missing config
        }
        KAAS.shared.init(passingConfig());
        assertFalse(KAAS.shared.isSessionOpened());
        try {
            KAAS.shared.init(passingConfig());
            fail("second init accepted");
        } catch (AlreadyInitializedException expected) {
            // the library is initialized once per runtime
        }
    }

    @Test
    public void safetyCheckEndsTheAppOnASimulatorUnlessConfigAllowsIt() throws Exception {
        Looper mainLooper = Looper.getMainLooper();
        KAAS.shared.init(passingConfig());
        // Runs whatever init posted to the main looper; the sleep then gives a check that reports
        // late time to post something.
        shadowOf(mainLooper).idle();
        Thread.sleep(1000);
        assertTrue("nothing may be scheduled when every check is allowed", shadowOf(mainLooper).isIdle());
        // Cleared so that init is accepted a second time within the same test.
        KAAS.shared.clear();

        // Robolectric's build reads as a simulator: without allowRunOnSimulator the check closes
        // the session and posts the process exit to the main looper (never run here).
        KAAS.shared.init(new KAAS.Config(app).allowRooted().allowDebugMode());
        // Robolectric's build counts as a simulator, so without allowRunOnSimulator a task must
        // appear on the main looper.
        assertTrue("the exit was not scheduled", waitFor(() -> !shadowOf(mainLooper).isIdle()));
    }

    @Test
    public void clearResetsTheLibrarySoCallsNeedANewInit() throws Exception {
        KAAS.shared.init(passingConfig());
        KAAS.shared.clear();
        try {
            // After clear, even a read-only call throws NotInitializedException until init runs
            // again.
            KAAS.shared.isSessionOpened();
            fail("call after clear() accepted");
        } catch (NotInitializedException expected) {
            // every public call needs init again
        }
        KAAS.shared.init(passingConfig());
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void userAuthenticationControllerIsTheConfiguredOne() throws Exception {
        UserAuthenticationController controller = new UserAuthenticationController() {
            @Override
            public Flowable<Boolean> requestUserAuthentication() {
                return Flowable.just(true);
            }

            @Override
            public Flowable<Boolean> requestSecureLockScreen() {
                return Flowable.just(true);
            }

            @Override
            public void requestCancelAuthentication() {
            }
        };
        KAAS.shared.init(passingConfig());
        // No controller was configured, so the getter gives null and a token needing user
        // authentication is refused.
        assertNull(KAAS.shared.getUserAuthenticationController());
        try {
            KAAS.shared.createSessionRequestToken(true);
            fail("user authentication requested without a controller");
        } catch (IllegalArgumentException expected) {
            // a controller must be configured first
        }
        KAAS.shared.clear();
        KAAS.shared.init(passingConfig().userAuthenticationController(controller));
        // The getter returns the configured instance itself.
        assertSame(controller, KAAS.shared.getUserAuthenticationController());
    }

    @Test
    public void changeUrlSendsTheNextBackendCallToTheNewUrl() throws Throwable {
        String url = startBackend();
        KAAS.shared.init(passingConfig());
        // changeUrl after init moves later backend calls to the loopback server.
        KAAS.shared.changeUrl(url);
        try {
            KAAS.shared.onTokenRefresh("push-token").sync();
        } catch (Throwable ignored) {
            // only where the request went is checked here
        }
        assertTrue("no request reached " + url, waitFor(() -> !requests.isEmpty()));
    }

    @Test
    public void notificationResynchronizesTheVirtualKeys() throws Exception {
        String url = startBackend();
        KAAS.shared.init(passingConfig());
        // Marks the session open in the stored preferences without a backend login, so a
        // notification leads to a key fetch.
        new SessionPrefsStore(app).markSessionOpen(SessionPrefsStore.SessionKey.SESSION_OPEN);
        KAAS.shared.changeUrl(url);
        try {
            KAAS.shared.onNotificationReceive(null);
            fail("null push message accepted");
        } catch (IllegalArgumentException expected) {
            // the message must be given
        }
        // The null message is refused before any request is sent.
        assertEquals(0, requests.size());
        KAAS.shared.onNotificationReceive(new PushMessage());
        assertTrue("the keys were not fetched again", waitFor(() -> !requests.isEmpty()));
    }

    @Test
    public void selectedVirtualKeyPersistsAcrossInit() throws Throwable {
        KAAS.shared.init(passingConfig());
        new SessionPrefsStore(app).markSessionOpen(SessionPrefsStore.SessionKey.SESSION_OPEN);
        VirtualKeyPrivate key = new VirtualKeyPrivate();
        key.setId("vk-1");
        key.setBluetoothName("VEHICLE-1");
        key.setSharedDeviceId("shared-device-1");
        // Seeds one key in the repository; the write runs on the io scheduler and blockingGet
        // waits for it to finish.
        RepositoryFactory.INSTANCE.getVirtualKeyRepository()
                .updateVirtualKeys(Collections.singletonList(key)).subscribeOn(Schedulers.io()).blockingGet();

        assertEquals("vk-1",
                KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest("vk-1")).sync().getId());
        assertEquals("vk-1", KAAS.shared.getSelectedVirtualKey().sync().getId());

        KAAS.shared.clear();
        KAAS.shared.init(passingConfig());
        // After clear and a new init the selection is still found, so it was stored, not only held
        // in the instance.
        assertEquals("vk-1", KAAS.shared.getSelectedVirtualKey().sync().getId());
    }
}
