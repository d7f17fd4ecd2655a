package com.solraria.kaas.core.repository.net.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides connectivity in two stages. First the active network must claim Internet capability,
 * then an HTTP request to the spec's URL must return a code the spec accepts.
 */
public class InternetConnectionChecker {

    private static final String DEFAULT_CHECK_URL = "http://connectivitycheck.gstatic.com/generate_204";
    private static final int DEFAULT_TIMEOUT = 10_000;


    /**
     * Accepts only 204, with 10000 ms connect and read timeouts. Any other code counts as not
     * connected, including a redirect, because redirects are not followed.
     */
    public static final Spec DEFAULT_SPEC = new Spec(
            DEFAULT_CHECK_URL, DEFAULT_TIMEOUT) {
        @Override
        public boolean checkResponse(int code) {
            return code == 204;
        }
    };


    /**
     * The connectivity manager
     */
    private final ConnectivityManager connectivityManager;

    /**
     * Instance of the check specification
     */
    private final Spec spec;

    /**
     * Create an InternetConnectionChecker using the {@link #DEFAULT_SPEC}
     *
     * @param context The context from which to acquire the system services
     */
    public InternetConnectionChecker(final Context context) {
        this(context, DEFAULT_SPEC);
    }

    /**
     * Create an InternetConnectionChecker with a given check specification
     *
     * @param context       The context from which to acquire the system services
     * @param customCheck   The check specification to check the Internet connection
     */
    public InternetConnectionChecker(final Context context, final Spec customCheck) {
        // May yield null. Both callers below check for that before any use.
        connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager.class);
        spec = customCheck;
    }

    /**
     * Get the current Internet connection state.
     *
     * @return  The current Internet connection state.
     */
    public Single<InternetConnectionState> getInternetConnectionState() {
        // Runs the blocking check on the io scheduler and emits exactly one value.
        return Single.fromCallable(this::getCurrentInternetConnectionState)
                .subscribeOn(Schedulers.io());
    }

    /**
     * @hide
     * Get the Internet connection state using a given check {@link Spec}.
     *
     * @param spec  The check specification used to validate the Internet connection.
     * @return      The current Internet connection state.
     */
    public static Single<InternetConnectionState> getInternetConnectionState(final Spec spec) {
        // Unlike the instance method, this skips the network-capability pre-check and always makes
        // the HTTP request.
        return Single.fromCallable(() ->
                InternetConnectionChecker.checkInternetConnection(spec))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns an Observable of {@link InternetConnectionState} to know when and the Internet connection state.
     * Note that you do not need to call {@link #getInternetConnectionState} to get the current value
     * if you use this, you will automatically get the current value when subscribing to this
     * Observable.
     *
     * @return  The Observable on which to subscribe, in order to observe the current Internet connection state.
     */
    public Observable<InternetConnectionState> getInternetConnectionObservable() {
        final NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        // distinctUntilChanged drops repeats, such as CONNECTED from a second network becoming
        // available. subscribeOn moves only the subscribe code to io; later values come from the
        // network callback.
        return Observable.create(registerNetworkCallback(request))
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Registers a network callback to be notified when a network matching the request becomes
     * available or is lost.
     *
     * @param request   The request whose callback will be registered
     * @return The on subscribe implementation to register the callback to update the observable on.
     */
    private ObservableOnSubscribe<InternetConnectionState> registerNetworkCallback(final NetworkRequest request) {
        return emitter -> {
            // Fails the stream here, whereas getCurrentInternetConnectionState degrades to
            // NOT_CONNECTED.
            if(connectivityManager==null) {
                Plop.e("connectivityManager is null");
                emitter.onError(new IllegalStateException("connectivityManager is null"));
                return;
            }

            // Emits up front only when offline. When online, the first value comes from
            // onAvailable, which the platform calls for already-matching networks after
            // registration.
            if(!isConnectedToNetwork()) {
                emitter.onNext(InternetConnectionState.NOT_CONNECTED);
            }

            final ConnectivityCallback networkCallback = new ConnectivityCallback(emitter);
            connectivityManager.registerNetworkCallback(request, networkCallback);
            // Unregisters on dispose so the callback does not outlive the subscription.
            emitter.setCancellable(() -> connectivityManager.unregisterNetworkCallback(networkCallback));
        };
    }

    /**
     * @hide
     * Block the current thread to check the current Internet connection state.
     *
     * @return The current Internet connection state
     */
    private InternetConnectionState getCurrentInternetConnectionState() {
        if(connectivityManager==null) {
            Plop.w("connectivityManager is null");
            return InternetConnectionState.NOT_CONNECTED;
        }

        // The HTTP request is made only when a network claims Internet capability, which avoids
        // waiting out a timeout when clearly offline.
        if(isConnectedToNetwork()) {
            return checkInternetConnection(spec);
        }

        return InternetConnectionState.NOT_CONNECTED;
    }

    /**
     * @hide
     * Check whether the active network claims Internet capability
     *
     * @return  {@code true} if the device is connected to a network with Internet capability, {@code false} otherwise.
     */
    private boolean isConnectedToNetwork() {
        // From API 23 the active network's capabilities are checked. Older releases fall back to
        // NetworkInfo, where "connecting" also counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

            return networkCapabilities != null && networkCapabilities
                    .hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
    }

    /**
     * Check if we have a stable Internet connection using the given {@code spec}
     *
     * @param spec  The check specification used to validate if the device has a net connection.
     * @return      {@link InternetConnectionState#CONNECTED} if the check succeeds,
     *              {@link InternetConnectionState#NOT_CONNECTED} otherwise.
     */
    public static InternetConnectionState checkInternetConnection(final Spec spec) {
        // spec must not be null. Any IOException, including a timeout or a malformed URL, leaves
        // the result NOT_CONNECTED.
        InternetConnectionState connectionState = InternetConnectionState.NOT_CONNECTED;
        Plop.d("Checking Internet connection using %s with a timeout of %d ms", spec.getUrl(), spec.getTimeout());

        HttpURLConnection urlc = null;

        try {
            // Open an HTTP connection to the check URL
            urlc = (HttpURLConnection) new URL(spec.getUrl()).openConnection();
            // A 3xx is passed to checkResponse as is, instead of the code of the page it points
            // to.
            urlc.setInstanceFollowRedirects(false);
            // Same value for connect and read, so with 10000 ms the check can take about 20 s
            // before failing.
            urlc.setConnectTimeout(spec.getTimeout());
            urlc.setReadTimeout(spec.getTimeout());
            // Without caches a stored response cannot stand in for a live one.
            urlc.setUseCaches(false);

            if(spec.checkResponse(urlc.getResponseCode())) {
                connectionState = InternetConnectionState.CONNECTED;
            }

        } catch (final IOException e) {
            Plop.w("Error while checking internet connection", e);
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (urlc != null) {
                urlc.disconnect();
            }
        }

        return connectionState;
    }

    /**
     * <p>Specification of the details of how to check that we have
     * internet connection.
     *
     * <p>Default implementation:<br>
     * The default implementation checks the response is 204 as returned
     * by the Android Connectivity Check.</p>
     */
    public static abstract class Spec {
        /**
         * URL and timeout in milliseconds are fixed at construction; subclasses only decide which
         * response codes count.
         */
        private final String url;
        private final int timeout;

        public Spec(final String url, final int timeout) {
            this.url = url;
            this.timeout = timeout;
        }

        public String getUrl() {
            return url;
        }

        public int getTimeout() {
            return timeout;
        }

        /**
         * Logic for checking the HTTP response received when performing an HTTP
         * request to Url.
         * Default implementation checks that the response code is 204,
         * like Android connectivity check.
         *
         * @param responseCode the response code received
         * @return true if internet connection is valid
         */
        public abstract boolean checkResponse(int responseCode);
    }

    /**
     * Emits the Internet connection state whenever a network becomes available or is lost.
     */
    private class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        private final ObservableEmitter<InternetConnectionState> emitter;
        private InternetConnectionChecker checker;
        // The matching networks that are up; the callbacks arrive one at a time.
        private final Set<Network> networks = new HashSet<>();

        public ConnectivityCallback(final ObservableEmitter<InternetConnectionState> emitter) {
            // Kept for the outer checker's spec.
            checker = InternetConnectionChecker.this;
            this.emitter = emitter;
        }

        @Override
        public void onAvailable(Network network) {
            // Every available network triggers a full HTTP check on the callback's thread. The
            // result can be NOT_CONNECTED even though a network appeared.
            networks.add(network);
            emitter.onNext(checkInternetConnection(checker.spec));
        }

        @Override
        public void onLost(Network network) {
            // Losing the last matching network emits NOT_CONNECTED; while another is still up,
            // the HTTP check runs again on it.
            networks.remove(network);
            emitter.onNext(networks.isEmpty() ? InternetConnectionState.NOT_CONNECTED : checkInternetConnection(checker.spec));
        }
    }
}
