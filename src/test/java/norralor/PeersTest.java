/*
 * Runs KAAS under Robolectric on the test application and checks two paths out of the SDK. In one,
 * a virtual key stored through the repository, then selected, comes back through an async callback
 * subclass. In the other, the error a failing use case logs reaches a logger set on the config.
 * Each test calls init with its own config, and tearDown clears the static KAAS.shared afterwards.
 */
package norralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;

import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The .NET peers as a host receives through them: no runtime binds their native methods here, so a
 * Java subclass (which skips TypeManager.Activate by design) stands where the managed code would.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // KAAS.shared is one static instance for every test, so it is cleared after each test
        // whose init set its config and logger.
        KAAS.shared.clear();
    }

    private KAAS.Config passingConfig() {
        // Robolectric presents a simulated, debug-built device; the EmulatorDetector in this
        // document even counts build properties that contain "robolectric". The three allow calls
        // keep the SDK's device checks from standing in the way of init.
        return new KAAS.Config(app).allowRooted().allowRunOnSimulator().allowDebugMode();
    }

    @Test
    public void callbackJobDeliversItsResultToThePeer() throws Throwable {
        KAAS.shared.init(passingConfig());
        // Selecting and reading the selected key need an open session; the second test runs
        // without one and gets SessionClosedException.
        new SessionPrefsStore(app).markSessionOpen(SessionPrefsStore.SessionKey.SESSION_OPEN);
        VirtualKeyPrivate key = new VirtualKeyPrivate();
        key.setId("vk-1");
        key.setBluetoothName("ACCMa1b2c3d4e5f6a7b8");
        key.setSharedDeviceId("shared-device-1");
        // The write runs on an io thread and blockingGet waits for it, so the key is stored before
        // it is selected by its id "vk-1".
        RepositoryFactory.INSTANCE.getVirtualKeyRepository()
                .updateVirtualKeys(Collections.singletonList(key)).subscribeOn(Schedulers.io()).blockingGet();
        // sync() blocks until the selection is done, so the async read below sees it.
        KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest("vk-1")).sync();

        // The future carries the callback's result back to the test thread. get waits 30 seconds
        // at most, so the test fails with a TimeoutException instead of hanging if neither
        // callback runs.
        CompletableFuture<Object> delivered = new CompletableFuture<>();
        KAAS.shared.getSelectedVirtualKey().async(new KaasMethodExtensions_DelegatingGetSelectedVirtualKeyCallBack() {
            @Override
            public void onSuccess(Object result) {
                delivered.complete(result);
            }

            @Override
            public void onFailure(Throwable error) {
                // completeExceptionally makes get throw an ExecutionException that wraps the SDK's
                // error, so a failure reports its cause.
                delivered.completeExceptionally(error);
            }
        });
        // The callback gets an Object, so it is cast to VirtualKey; its id must match the stored
        // key's.
        assertEquals("vk-1", ((VirtualKey) delivered.get(30, TimeUnit.SECONDS)).getId());
    }

    @Test
    public void customLoggerReceivesTheSdkLogLines() throws Exception {
        // A copy-on-write list, since SDK threads may add lines while the test reads them.
        List<String> lines = new CopyOnWriteArrayList<>();
        KAAS.shared.init(passingConfig().setLogger(new RecordingLogger(lines)));
        try {
            // No session was opened here, so this call throws; the test cares only about what was
            // logged before it failed.
            KAAS.shared.getSelectedVirtualKey().sync();
        } catch (Throwable expected) {
            // the session is closed: the use case logs the error before failing
        }
        // Passing lines.toString() as the message puts every recorded line in the failure output.
        assertTrue(lines.toString(), lines.contains("E/GetSelectedVirtualKey: " + SessionClosedException.class.getName()));
    }

    /** Records each line as "level/tag: throwable class", where the managed logger would write it. */
    private static final class RecordingLogger extends CustomLogger {
        private final List<String> lines;

        RecordingLogger(List<String> lines) {
            this.lines = lines;
        }

        /**
         * A throwable's class name takes the place of the format, and args are never recorded.
         * Example: e("GetSelectedVirtualKey", new SessionClosedException(...)) gives
         * "E/GetSelectedVirtualKey: " plus that class name, while w("Tag", "x %s", args) gives
         * "W/Tag: x %s".
         */
        private void line(String level, String tag, Throwable throwable, String format) {
            lines.add(level + "/" + tag + ": " + (throwable != null ? throwable.getClass().getName() : format));
        }

        /**
         * There are eighteen overrides, three per level, and each differs only in its level
         * letter; the overload with both a throwable and a format records the class name, as
         * line() prefers it.
         */
        @Override public void v(String tag, String format, Object[] args) { line("V", tag, null, format); }
        @Override public void v(String tag, Throwable throwable) { line("V", tag, throwable, null); }
        @Override public void v(String tag, Throwable throwable, String format, Object[] args) { line("V", tag, throwable, format); }
        @Override public void d(String tag, String format, Object[] args) { line("D", tag, null, format); }
        @Override public void d(String tag, Throwable throwable) { line("D", tag, throwable, null); }
        @Override public void d(String tag, Throwable throwable, String format, Object[] args) { line("D", tag, throwable, format); }
        @Override public void i(String tag, String format, Object[] args) { line("I", tag, null, format); }
        @Override public void i(String tag, Throwable throwable) { line("I", tag, throwable, null); }
        @Override public void i(String tag, Throwable throwable, String format, Object[] args) { line("I", tag, throwable, format); }
        @Override public void w(String tag, String format, Object[] args) { line("W", tag, null, format); }
        @Override public void w(String tag, Throwable throwable) { line("W", tag, throwable, null); }
        @Override public void w(String tag, Throwable throwable, String format, Object[] args) { line("W", tag, throwable, format); }
        @Override public void e(String tag, String format, Object[] args) { line("E", tag, null, format); }
        @Override public void e(String tag, Throwable throwable) { line("E", tag, throwable, null); }
        @Override public void e(String tag, Throwable throwable, String format, Object[] args) { line("E", tag, throwable, format); }
        @Override public void wtf(String tag, String format, Object[] args) { line("WTF", tag, null, format); }
        @Override public void wtf(String tag, Throwable throwable) { line("WTF", tag, throwable, null); }
        @Override public void wtf(String tag, Throwable throwable, String format, Object[] args) { line("WTF", tag, throwable, format); }
    }
}
