package com.solraria.kaas.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.solraria.kaas.backend.BackendServer;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.preferences.AppConfigStore;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.security.core.StandInSession;
import com.solraria.kaas.security.keystore.AndroidKeyStoreStandIn;
import com.solraria.kaas.vehicle.VehicleStandIn;
import com.solraria.kaas.vehicle.VehicleTlsPeer;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * What the Bluetooth and vehicle job tests share: the backend and vehicle stand-ins, and KAAS
 * initialized on a session opened earlier (its keys and URL stored as openSession stores them),
 * with a virtual key for the vehicle created on the backend.
 */
final class VehicleSetUp {

    static final String NAME = "ACCMa1b2c3d4e5f6a7b8";
    static final String KEY_ID = "vk-1";

    final Application app = RuntimeEnvironment.getApplication();
    final VehicleStandIn vehicle = VehicleStandIn.install(new VehicleStandIn(NAME, UUID.randomUUID()));
    final VehicleTlsPeer tls = new VehicleTlsPeer(StandInSession.generateKeyPair(), null);
    final BackendServer backend = new BackendServer().addCredentials("api-key", "secret");

    VehicleSetUp() throws Exception {
        AndroidKeyStoreStandIn.install(app);
        // A phone on a network with Internet access, as the time sync's connectivity check needs.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The controller is one per process: a test before this one may have left its key pair there.
        SecurityFactory.INSTANCE.getSecurityController(app).reset();
        vehicle.getProtocol().setAuthPeer(tls);
        tls.logCommandsTo(vehicle.getProtocol());
        backend.addSharedDevice("vehicle-1", NAME, "RABBIT", tls.getPublicKeyBase64());
        String url = backend.start(0);
        new AppConfigStore(app).setConfig(AppConfigStore.ConfigKey.API_KEY, "api-key");
        new AppConfigStore(app).setConfig(AppConfigStore.ConfigKey.SECRET_KEY, "secret");
        SessionPrefsStore session = new SessionPrefsStore(app);
        session.putString(SessionPrefsStore.SessionKey.BASE_URL, url);
        session.markSessionOpen(SessionPrefsStore.SessionKey.SESSION_OPEN);
        KAAS.shared.init(new KAAS.Config(app).allowRooted().allowRunOnSimulator().allowDebugMode());
    }

    /** The device keys, then a key for the vehicle, selected. */
    VehicleSetUp withSelectedKey() throws Throwable {
        KAAS.shared.createSessionRequestToken().sync();
        KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest(KEY_ID, "vehicle-1", DateTime.now().minusDays(1),
                DateTime.now().plusDays(7), 100, "ALL", true)).sync();
        KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest(KEY_ID)).sync();
        return this;
    }

    /** Connects to the vehicle with the selected key. */
    VehicleSetUp connected() throws Throwable {
        KAAS.shared.connect(30).reactivex().timeout(30, TimeUnit.SECONDS).blockingFirst();
        return this;
    }

    /** Clears KAAS even when a set-up failed half way, so that the next test can init it. */
    static void tearDown(VehicleSetUp setUp) throws Exception {
        KAAS.shared.clear();
        if (setUp != null) {
            setUp.backend.stop();
        }
    }
}
