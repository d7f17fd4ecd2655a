package com.solraria.kaas.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.security.internal.di.Injector;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;
import com.solraria.kaas.security.provider.KeyStoreSecurityController;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityControllerTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install(context);
    }

    /**
     * What the factory builds: the component first, then the controller.
     */
    private SecurityController newController() {
        Injector.init(context, 60);
        return new KeyStoreSecurityController(context, 5, TimeUnit.SECONDS, 0, 0, TimeUnit.MILLISECONDS);
    }

    @Test
    public void factoryControllerCreatesKeepsAndSignsWithDeviceKeyPair() {
        SecurityController controller = SecurityFactory.INSTANCE.getSecurityController(context);

        assertTrue(controller.initProvider(false).blockingGet().isSuccessful());
        String publicKey = controller.getPublicKey(true).blockingGet();
        byte[] data = "session request".getBytes();
        byte[] signature = controller.signData(true, data).blockingGet();

        // A new controller finds the pair in the vault instead of making another one.
        SecurityController reloaded = newController();
        assertTrue(reloaded.initProvider(false).blockingGet().isSuccessful());
        assertEquals(publicKey, reloaded.getPublicKey(true).blockingGet());
        byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        assertTrue(reloaded.verifyData(publicKeyBytes, data, signature).blockingGet());
        assertEquals(false, reloaded.verifyData(publicKeyBytes, "other".getBytes(), signature).blockingGet());
    }

    @Test
    public void userProtectedKeyPairNeedsSecureLockScreen() {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        SecurityController controller = newController();
        try {
            controller.initProvider(true).blockingGet();
            fail("A key requiring user authentication was made without a secure lock screen");
        } catch (NoSecureLockScreenException expected) {
        }

        shadowOf(keyguard).setIsDeviceSecure(true);
        assertTrue(controller.initProvider(true).blockingGet().isSuccessful());
        assertNotEquals(controller.getPublicKey(true).blockingGet(), controller.getPublicKey(false).blockingGet());
    }

    @Test
    public void lostVaultKeyMakesStoredKeyPairCorrupted() throws Exception {
        SecurityController controller = newController();
        assertTrue(controller.initProvider(false).blockingGet().isSuccessful());

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("tee-protected");

        try {
            newController().initProvider(false).blockingGet();
            fail("A key pair wrapped by a lost vault key was unwrapped");
        } catch (CorruptedKeystoreException expected) {
        }
    }
}
