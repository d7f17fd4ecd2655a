package com.solraria.kaas.core.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.solraria.kaas.backend.BackendServer;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.internal.di.RepositoryComponentHolder;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionState;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The repository jobs against the backend stand-in, through RepositoryFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryJobsTest {

    /**
     * A fixed start instant, so validity dates compare exactly; END, seven days later, is what
     * created keys report as their validity end.
     */
    private static final DateTime START = new DateTime(1_800_000_000_000L);
    private static final DateTime END = START.plusDays(7);

    /**
     * The credentials match those set in setUp; vehicle-1 is the device that every key from
     * createRequest targets.
     */
    private final BackendServer server = new BackendServer()
            .addCredentials("api-key", "secret")
            .addSharedDevice("vehicle-1", "KAAS-1", "RABBIT", "cHVibGljLWtleQ==");
    private RestApi restApi;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        RepositoryFactory.INSTANCE.init(application);
        // init configures the process once; every test gets a graph of its own on its own database.
        RepositoryComponentHolder.init(application, HttpLogLevel.NONE, 0, new Throwable[0], 5000,
                new CertificatePinner.Builder().build());
        // getRestApi below returns what this injection supplied, so init must come before inject
        // and inject before getRestApi.
        RepositoryComponentHolder.component().inject(RepositoryFactory.INSTANCE);
        restApi = RepositoryFactory.INSTANCE.getRestApi();
        // The base URL is known only once the server has started, so it is set after.
        baseUrl = server.start(0);
        restApi.baseUrl(baseUrl);
        restApi.setAuthentication("api-key", "secret");
    }

    @After
    public void tearDown() {
        // Also runs after tests that stopped the server themselves, so a second stop must do no
        // harm.
        server.stop();
    }

    @Test
    public void getVirtualKeysFetchesCachesAndEmitsTheCacheOffline() {
        VirtualKeyRepository keys = RepositoryFactory.INSTANCE.getVirtualKeyRepository();
        VirtualKeyPrivate created = get(keys.createVirtualKey(createRequest("vk-1")));

        // getVirtualKeys is a stream; blockingFirst takes its first list, which already holds the
        // key created above.
        List<VirtualKeyPrivate> fetched = keys.getVirtualKeys().subscribeOn(Schedulers.io()).blockingFirst();
        server.stop();
        // With the server down, refreshVirtualKeys must still return the cached key instead of
        // failing.
        List<VirtualKeyPrivate> offline = get(keys.refreshVirtualKeys());

        assertEquals(1, fetched.size());
        VirtualKeyPrivate key = fetched.get(0);
        assertEquals("vk-1", key.getId());
        assertEquals(created.getSerialNumber(), key.getSerialNumber());
        assertEquals("KAAS-1", key.getBluetoothName());
        assertEquals(ModuleType.RABBIT, key.getSharedDeviceModuleType());
        assertEquals(END, key.getValidityEndDate());
        assertEquals(Collections.singletonList("vk-1"), Arrays.asList(offline.get(0).getId()));
    }

    @Test
    public void updateVirtualKeyChangesItOnTheServerAndInTheCache() {
        VirtualKeyRepository keys = RepositoryFactory.INSTANCE.getVirtualKeyRepository();
        get(keys.createVirtualKey(createRequest("vk-1")));

        // The key returned by the update reports version 2 and OPEN. The cached copy must show the
        // end date moved one day later and an action count of 2.
        VirtualKeyPrivate updated = get(keys.updateVirtualKey(new UpdateVirtualKeyJsonRequest.Builder(
                "vk-1", 1, START, END.plusDays(1), 2, "OPEN", true).build()));
        // Read back from the repository to check that the update reached the stored copy too.
        VirtualKeyPrivate cached = get(keys.getVirtualKey("vk-1", true));

        assertEquals(2, updated.getVirtualKeyVersion());
        assertEquals("OPEN", updated.getClientDeviceActionsAllowed());
        assertEquals(END.plusDays(1), cached.getValidityEndDate());
        assertEquals(2, cached.getClientDeviceNumberOfActionsAllowed());
    }

    @Test
    public void revokedVirtualKeyIsGoneFromServerAndCache() {
        VirtualKeyRepository keys = RepositoryFactory.INSTANCE.getVirtualKeyRepository();
        get(keys.createVirtualKey(createRequest("vk-1")));
        get(keys.createVirtualKey(createRequest("vk-2")));

        // Revoking vk-1 must remove it from the server and from the cache, and leave vk-2.
        VirtualKeyRevocationResult result = get(keys.revokeVirtualKey(new RevokeVirtualKeyJsonRequest.Builder("vk-1").build()));

        assertEquals(VirtualKeyRevocationResult.SUCCESSFUL, result);
        // Looking up the revoked id gives an empty result rather than an error.
        assertTrue(get(keys.getVirtualKey("vk-1")).isEmpty());
        List<VirtualKeyPrivate> remaining = get(keys.refreshVirtualKeys());
        assertEquals(1, remaining.size());
        assertEquals("vk-2", remaining.get(0).getId());
    }

    @Test
    public void bodyLoggingLetsARequestWithAPercentSignThrough() {
        // Rebuilds the graph with BODY logging; the id ends in a percent sign that must come back
        // unchanged through the logged request.
        RepositoryComponentHolder.init(RuntimeEnvironment.getApplication(), HttpLogLevel.BODY, 0, new Throwable[0], 5000,
                new CertificatePinner.Builder().build());
        RepositoryComponentHolder.component().inject(RepositoryFactory.INSTANCE);
        // The rebuilt graph brings its own RestApi, so the base URL and credentials are set again.
        RepositoryFactory.INSTANCE.getRestApi().baseUrl(baseUrl);
        RepositoryFactory.INSTANCE.getRestApi().setAuthentication("api-key", "secret");

        VirtualKeyPrivate created = get(RepositoryFactory.INSTANCE.getVirtualKeyRepository().createVirtualKey(createRequest("vk-100%")));

        assertEquals("vk-100%", created.getId());
    }

    @Test
    public void timeSyncReturnsTheMessageForTheDeviceSeed() {
        byte[] seed = {1, 2, 3, 4};
        // The seed is sent Base64-encoded: {1, 2, 3, 4} becomes "AQIDBA==".
        RtcSyncPrivate sync = get(RepositoryFactory.INSTANCE.getRtcSyncRepository().getRtcSync(
                new RtcSyncJsonRequest.Builder(Base64.getEncoder().encodeToString(seed), "vehicle-1").build()));

        EcuMessagePrivate message = sync.getEcuMessagePrivate();
        assertEquals("vehicle-1", message.getSharedDeviceId());
        // Only the first four decoded bytes are compared: the message must begin with the seed,
        // whatever follows it.
        assertArrayEquals(seed, Arrays.copyOf(Base64.getDecoder().decode(message.getEncodedMessage()), 4));
    }

    @Test
    public void ecuMessagesOfTheKeysAreFetchedCachedAndDroppedWithARevokedKey() {
        VirtualKeyRepository keys = RepositoryFactory.INSTANCE.getVirtualKeyRepository();
        get(keys.createVirtualKey(createRequest("vk-1")));
        VirtualKeyPrivate kept = get(keys.createVirtualKey(createRequest("vk-2")));
        EcuMessageRepository messages = RepositoryFactory.INSTANCE.getEcuMessageRepository();

        // Two keys on vehicle-1 give two messages. After vk-1 is revoked, a second fetch refreshes
        // the cache. The cached stream must then hold only vk-2's message, matched by serial
        // number.
        List<EcuMessagePrivate> fetched = get(messages.getEcuMessages(Collections.singletonList("vehicle-1")));
        get(keys.revokeVirtualKey(new RevokeVirtualKeyJsonRequest.Builder("vk-1").build()));
        get(messages.getEcuMessages(Collections.singletonList("vehicle-1")));
        List<EcuMessagePrivate> cached = messages.getEcuMessages("vehicle-1").subscribeOn(Schedulers.io()).blockingFirst();

        assertEquals(2, fetched.size());
        assertEquals(1, cached.size());
        assertEquals(kept.getSerialNumber(), cached.get(0).getSerialNumber());
    }

    @Test
    public void offlineEcuMessagesAreThoseOfTheRequestedDevicesOnly() {
        // A second device, so the cache holds messages of both devices when the server goes down.
        server.addSharedDevice("vehicle-2", "KAAS-2", "RABBIT", "cHVibGljLWtleQ==");
        VirtualKeyRepository keys = RepositoryFactory.INSTANCE.getVirtualKeyRepository();
        get(keys.createVirtualKey(createRequest("vk-1")));
        get(keys.createVirtualKey(new CreateVirtualKeyJsonRequest.Builder("vk-2", "vehicle-2", START, END, 5, "OPEN,CLOSE", true).build()));
        EcuMessageRepository messages = RepositoryFactory.INSTANCE.getEcuMessageRepository();

        get(messages.getEcuMessages(Arrays.asList("vehicle-1", "vehicle-2")));
        // From here, messages can come only from the cache, which must leave out vehicle-2's.
        server.stop();
        List<EcuMessagePrivate> offline = get(messages.getEcuMessages(Collections.singletonList("vehicle-1")));

        assertEquals(1, offline.size());
        assertEquals("vehicle-1", offline.get(0).getSharedDeviceId());
    }

    @Test
    public void sentEcuCommandsReachTheServerAndLeaveTheQueue() {
        EcuCommandPrivate command = new EcuCommandPrivate();
        command.setSharedDeviceId("vehicle-1");
        command.setEncodedCommand("AQID");
        EcuCommandRepository commands = RepositoryFactory.INSTANCE.getEcuCommandRepository();

        assertTrue(get(commands.sendEcuCommands(Collections.singletonList(command))));

        // The server keeps the command's encoded text under encoded_message; a successful send
        // must empty the local queue.
        assertEquals("AQID", server.getEcuCommands().get(0).get("encoded_message").getAsString());
        assertTrue(get(commands.getAll()).isEmpty());
    }

    @Test
    public void aSentBatchLeavesNoCommandQueuedFromAnEarlierCall() {
        EcuCommandCacheImpl cache = new EcuCommandCacheImpl(RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase());
        // The proxy answers the first send with a network error and the second with true. After
        // the second call, neither AQID from the failed first call nor BAUG may remain queued.
        com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryImpl commands = new com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryImpl(
                answering(Single.error(new NetworkConnectionException(null)), Single.just(true)), cache, new EcuCommandPrivateDataMapper());

        get(commands.storeAndSyncEcuCommands(Collections.singletonList(command("AQID"))).onErrorReturnItem(false));
        assertTrue(get(commands.storeAndSyncEcuCommands(Collections.singletonList(command("BAUG")))));

        assertTrue(get(cache.getEcuCommands()).isEmpty());
    }

    @Test
    public void aBatchAnsweredFalseStaysQueued() {
        EcuCommandCacheImpl cache = new EcuCommandCacheImpl(RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase());
        com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryImpl commands = new com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryImpl(
                answering(Single.just(false)), cache, new EcuCommandPrivateDataMapper());

        // An answer of false is returned as false, and the command stays in the cache.
        assertFalse(get(commands.storeAndSyncEcuCommands(Collections.singletonList(command("AQID")))));

        assertEquals(1, get(cache.getEcuCommands()).size());
    }

    @Test
    public void aNetworkErrorInTheOneByOneSendsKeepsTheCommandQueued() {
        EcuCommandCacheImpl cache = new EcuCommandCacheImpl(RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase());
        Single<Boolean> rejected = Single.error(new ApiException(400, "An ECU command needs shared_device_id and encoded_message"));
        Single<Boolean> offline = Single.error(new NetworkConnectionException(null));
        // The answers come in the order refusal, network error, refusal, network error. Both calls
        // must end with the network error and leave the command queued.
        com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryImpl commands = new com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryImpl(
                answering(rejected, offline, rejected, offline), cache, new EcuCommandPrivateDataMapper());

        // Mapping to Object and onErrorReturn turn a failure into the result, so the error is
        // checked with instanceof instead of being thrown.
        Object stored = commands.storeAndSyncEcuCommands(Collections.singletonList(command("AQID")))
                .subscribeOn(Schedulers.io()).map(Object.class::cast).onErrorReturn(error -> error).blockingGet();
        Object synced = commands.syncEcuCommands()
                .subscribeOn(Schedulers.io()).map(Object.class::cast).onErrorReturn(error -> error).blockingGet();

        assertTrue(stored instanceof NetworkConnectionException);
        assertTrue(synced instanceof NetworkConnectionException);
        assertEquals(1, get(cache.getEcuCommands()).size());
    }

    @Test
    public void losingOneOfTwoInternetNetworksKeepsTheStateConnected() {
        Application application = RuntimeEnvironment.getApplication();
        // Every response code counts as reachable, so only the network callbacks drive the state.
        InternetConnectionChecker.Spec anyAnswer = new InternetConnectionChecker.Spec(baseUrl, 5000) {
            @Override
            public boolean checkResponse(int responseCode) {
                return true;
            }
        };
        TestObserver<InternetConnectionState> states = new InternetConnectionChecker(application, anyAnswer)
                .getInternetConnectionObservable().test();
        ShadowConnectivityManager connectivity = shadowOf(application.getSystemService(ConnectivityManager.class));
        // Busy-waits until the checker's network callback shows up in the shadow connectivity
        // manager.
        while (connectivity.getNetworkCallbacks().isEmpty()) {
            Thread.yield();
        }
        ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();

        // Two networks come up and then one is lost; the last state must still be CONNECTED,
        // because network 2 remains.
        callback.onAvailable(ShadowNetwork.newInstance(1));
        callback.onAvailable(ShadowNetwork.newInstance(2));
        callback.onLost(ShadowNetwork.newInstance(1));

        List<InternetConnectionState> emitted = states.values();
        assertEquals(InternetConnectionState.CONNECTED, emitted.get(emitted.size() - 1));
        states.dispose();
    }

    @Test(expected = ApiUnauthorizedException.class)
    public void wrongSecretIsRefusedAsUnauthorized() {
        // The server's refusal of a wrong secret must surface as ApiUnauthorizedException, which
        // get rethrows unchanged.
        restApi.setAuthentication("api-key", "not-the-secret");

        get(RepositoryFactory.INSTANCE.getVirtualKeyRepository().refreshVirtualKeys());
    }

    @Test(expected = NetworkConnectionException.class)
    public void unreachableServerIsANetworkConnectionError() {
        // With the server stopped, createVirtualKey must fail with NetworkConnectionException.
        server.stop();

        get(RepositoryFactory.INSTANCE.getVirtualKeyRepository().createVirtualKey(createRequest("vk-1")));
    }

    private static EcuCommandPrivate command(String encodedCommand) {
        EcuCommandPrivate command = new EcuCommandPrivate();
        command.setSharedDeviceId("vehicle-1");
        command.setEncodedCommand(encodedCommand);
        return command;
    }

    /** A RestApi whose sendEcuCommands gives the answers in turn. */
    @SafeVarargs
    private static RestApi answering(Single<Boolean>... answers) {
        // Each call to any RestApi method takes the next answer; a call past the end throws
        // NoSuchElementException from the iterator.
        Iterator<Single<Boolean>> next = Arrays.asList(answers).iterator();
        return (RestApi) Proxy.newProxyInstance(RestApi.class.getClassLoader(), new Class<?>[] {RestApi.class},
                (proxy, method, args) -> next.next());
    }

    private static CreateVirtualKeyJsonRequest createRequest(String id) {
        // Each key made this way targets vehicle-1 and is valid from START to END.
        return new CreateVirtualKeyJsonRequest.Builder(id, "vehicle-1", START, END, 5, "OPEN,CLOSE", true).build();
    }

    /** The database refuses the main thread, so each call runs on the io scheduler. */
    private static <T> T get(Single<T> single) {
        // blockingGet rethrows runtime errors unchanged, which the expected-exception tests rely
        // on.
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }
}
