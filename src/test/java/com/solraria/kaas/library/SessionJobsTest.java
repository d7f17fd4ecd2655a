package com.solraria.kaas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.util.Base64;

import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.session.SessionRequestTokenJson;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.nio.charset.StandardCharsets;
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
        KAAS.shared.clear();
    }

    private KAAS.Config passingConfig() {
        return new KAAS.Config(app).allowRooted().allowRunOnSimulator().allowDebugMode();
    }

    private static SessionRequestTokenJson decode(SessionRequest request) {
        String[] parts = request.getToken().split("\\$");
        assertEquals("1", parts[0]);
        return new Gson().fromJson(new String(Base64.decode(parts[1], Base64.DEFAULT), StandardCharsets.UTF_8),
                SessionRequestTokenJson.class);
    }

    @Test
    public void createSessionRequestTokenCarriesTheDeviceOnlineKey() throws Throwable {
        KAAS.shared.init(passingConfig());
        SessionRequestTokenJson token = decode(KAAS.shared.createSessionRequestToken().sync());
        assertTrue(token.onlinePublicKey.length() > 0);
        assertEquals("", token.offlinePublicKey);
    }

    @Test
    public void createSessionRequestTokenWithUserAuthenticationAddsTheProtectedKeyOnceTheLockScreenIsSet() throws Throwable {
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
                shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
                return Flowable.just(true);
            }

            @Override
            public void requestCancelAuthentication() {
            }
        };
        KAAS.shared.init(passingConfig().userAuthenticationController(controller));
        SessionRequestTokenJson token = decode(KAAS.shared.createSessionRequestToken(true).sync());
        assertEquals(1, lockScreenRequests.get());
        assertTrue(token.offlinePublicKey.length() > 0);
        assertNotEquals(token.onlinePublicKey, token.offlinePublicKey);
    }

    @Test
    public void getSessionRequestTokenLoadsTheKeyKeptInTheVault() throws Throwable {
        KAAS.shared.init(passingConfig());
        String created = decode(KAAS.shared.createSessionRequestToken().sync()).onlinePublicKey;
        assertEquals(created, decode(KAAS.shared.getSessionRequestToken().sync()).onlinePublicKey);
    }
}
