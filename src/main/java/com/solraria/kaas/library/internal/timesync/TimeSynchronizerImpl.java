/*
 * Synchronises a connected module's clock through the backend. Both requestSync and startSync read
 * a status byte from the module and end early if it reports SYNCHRONISED. Otherwise they probe
 * internet reachability, fetch a seed from the module, exchange it with the backend through the
 * repository and post the backend's message back to the module. requestSync returns this pipeline
 * as a Single, while startSync triggers it on the module's first status notification and keeps the
 * handle in syncSubscription so that stop or a later startSync can cancel it. Exhausted timeouts
 * are reported as NOT_NEEDED.
 */
package com.solraria.kaas.library.internal.timesync;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionState;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

public final class TimeSynchronizerImpl implements TimeSynchronizer {
    private final Context context;
    private final RtcSyncRepository rtcSyncRepository;
    private final SessionPrefsStore settings;
    /**
     * Handle of the pipeline started by startSync; it is null until the first call and stays in
     * place, disposed, after stop.
     */
    private Disposable syncSubscription;

    @Inject
    public TimeSynchronizerImpl(final Context context,
                                final RtcSyncRepository rtcSyncRepository,
                                final SessionPrefsStore settings) {
        this.rtcSyncRepository = rtcSyncRepository;
        this.settings = settings;
        this.context = context;
    }

    /**
     * The module type is checked when this method runs, not on subscription, so an unsupported
     * type throws straight to the caller instead of arriving as an error signal.
     */
    @Override
    public Single<TimeSyncResult> requestSync(final TransferService transferService,
                                              final VirtualKeyPrivate virtualKeyPrivate) {
        switch (virtualKeyPrivate.getSharedDeviceModuleType()) {
            case RABBIT:
            case RCK_2:
                // A response without a successful error code is filtered out, and toSingle then
                // fails with NoSuchElementException; that is not a TimeoutException, so it is
                // neither retried nor turned into NOT_NEEDED. RetryOnTimeout(5) resubscribes after
                // timeouts 1 to 4 and forwards the fifth. Only the first content byte is read as
                // the status, so an empty content array ends the chain with an index error.
                return transferService
                        .send(new Request.Builder(TIME_STATUS_PATH)
                                .get()
                                .build())
                        .filter(response -> response.getErrorCode().isSuccessful())
                        .toSingle()
                        .compose(resource -> resource
                                .retryWhen(new RetryOnTimeout(5))
                                .map(response -> TimeSyncStatus
                                        .fromCode(response.getContent()[0]))
                                .doOnSuccess(status -> Plop.d("Time synchronization status is %s", status.name()))
                                .flatMap(status -> {
                                    // Already synchronised: finish without probing the network or
                                    // contacting the module again.
                                    if (status == TimeSyncStatus.SYNCHRONISED) {
                                        return Single.just(TimeSyncResult.NOT_NEEDED);

                                    }

                                    // The probe targets the session's stored base URL; an empty or
                                    // null value falls back to the default spec's URL, while the
                                    // timeout always comes from the default spec.
                                    final String baseUrl = settings.getString(SessionPrefsStore.SessionKey.BASE_URL, "");

                                    final String url = (baseUrl == null || baseUrl.length() == 0)
                                            ? InternetConnectionChecker.DEFAULT_SPEC.getUrl()
                                            : baseUrl;

                                    // ConnectivitySpec's checkResponse accepts only status 200
                                    // from this URL.
                                    final InternetConnectionChecker.Spec spec = new ConnectivitySpec(url, InternetConnectionChecker.DEFAULT_SPEC.getTimeout());

                                    // A new checker is built on each run with the injected
                                    // context, and its state chooses between the seed exchange and
                                    // an immediate result.
                                    return new InternetConnectionChecker(context, spec)
                                            .getInternetConnectionState()
                                            .doOnSuccess(connectionState ->
                                                    Plop.d("[Network connectivity] %s", connectionState))
                                            .flatMap(connectionState -> {
                                                // Only CONNECTED starts the seed exchange; every
                                                // other state ends here with a result derived from
                                                // the status. Inside the exchange only the seed GET
                                                // has its own RetryOnTimeout, so timeouts of the
                                                // backend call or of the SET post are not retried
                                                // and fall through to the outer handler.
                                                if (connectionState == InternetConnectionState.CONNECTED) {
                                                    // The seed bytes are Base64 encoded without line
                                                    // breaks and sent with the shared device id. The
                                                    // message in the backend's answer is decoded and
                                                    // posted to SET_PATH. Only a successful answer to
                                                    // that post counts as DONE.
                                                    return transferService
                                                            .send(new Request.Builder(TIME_SEED_PATH)
                                                                    .get()
                                                                    .build())
                                                            .filter(response -> response.getErrorCode().isSuccessful())
                                                            .toSingle()
                                                            .retryWhen(new RetryOnTimeout(5))
                                                            .map(response -> new RtcSyncJsonRequest
                                                                    .Builder(Base64.encodeToString(response.getContent(), Base64.NO_WRAP),
                                                                    virtualKeyPrivate.getSharedDeviceId())
                                                                    .build())
                                                            .flatMap(rtcSyncRepository::getRtcSync)
                                                            .map(jsonResponse -> {
                                                                // Only the serial number is logged; the encoded
                                                                // message itself becomes the request body below.
                                                                Plop.v("Sending ecu message: %d",
                                                                        jsonResponse.getEcuMessagePrivate().getSerialNumber());

                                                                // The POST body is the raw bytes decoded from the
                                                                // backend's Base64 message; a malformed string makes
                                                                // Base64.decode throw IllegalArgumentException,
                                                                // which ends this branch as an error.
                                                                return new Request.Builder(SET_PATH)
                                                                        .post(Base64.decode(jsonResponse.getEcuMessagePrivate().getEncodedMessage(),
                                                                                Base64.DEFAULT))
                                                                        .build();
                                                            })
                                                            .flatMap(transferService::send)
                                                            .filter(response -> response.getErrorCode().isSuccessful())
                                                            .toSingle()
                                                            .map(response -> TimeSyncResult.DONE)
                                                            .onErrorResumeNext(throwable -> {
                                                                // A NetworkConnectionException from any step of the
                                                                // exchange, such as the repository call, becomes a
                                                                // result instead of an error: NEEDED gives
                                                                // NEEDED_BUT_BAD_INTERNET_CONNECTION, and any other
                                                                // unsynchronised status gives NOT_NEEDED.
                                                                if (throwable instanceof NetworkConnectionException) {
                                                                    if (status == TimeSyncStatus.NEEDED) {
                                                                        return Single.just(TimeSyncResult.NEEDED_BUT_BAD_INTERNET_CONNECTION);

                                                                    } else {
                                                                        return Single.just(TimeSyncResult.NOT_NEEDED);
                                                                    }

                                                                } else {
                                                                    // Other errors, including a seed timeout after its
                                                                    // retries are used up, continue to the outer
                                                                    // handler.
                                                                    return Single.error(throwable);
                                                                }
                                                            });

                                                } else {
                                                    // Without a connection, the missing connection is
                                                    // reported only when the module said NEEDED; any
                                                    // other status that is not SYNCHRONISED gives
                                                    // NOT_NEEDED.
                                                    if (status == TimeSyncStatus.NEEDED) {
                                                        return Single.just(TimeSyncResult.NEEDED_BUT_NO_INTERNET_CONNECTION);

                                                    } else {
                                                        return Single.just(TimeSyncResult.NOT_NEEDED);
                                                    }
                                                }
                                            });

                                })
                                .doOnSuccess(result -> Plop.d("Time synchronization result is %s", result.name()))
                                .onErrorResumeNext(throwable -> {
                                    // Every error that reaches this point is logged, including
                                    // those recovered below; the result log above never sees a
                                    // recovered value.
                                    Plop.e("Time synchronization failed: %s", throwable.getLocalizedMessage());

                                    // Example: the status is NEEDED and the seed GET times out
                                    // five times. Its RetryOnTimeout forwards the fifth
                                    // TimeoutException, the inner handler passes it on because it
                                    // is not a NetworkConnectionException, and the caller receives
                                    // NOT_NEEDED despite the NEEDED status.
                                    if (throwable instanceof TimeoutException) {
                                        return Single.just(TimeSyncResult.NOT_NEEDED);
                                    }

                                    // Anything else, such as the NoSuchElementException from an
                                    // unsuccessful response, errors the returned Single.
                                    return Single.error(throwable);
                                })
                        );
            // Module types other than RABBIT and RCK_2 have no time sync route.
            default:
                throw new UnsupportedOperationException("Operation is not available!!!");
        }
    }

    /**
     * Background variant of requestSync: it waits for a time status notification instead of
     * requesting the status, then runs the same decision chain and only logs the outcome.
     */
    @Override
    public void startSync(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate) {
        // A second call first cancels the running pipeline, so each instance drives at most one
        // background sync.
        if (syncSubscription != null && !syncSubscription.isDisposed()) {
            syncSubscription.dispose();
        }

        // Only a successful notification whose resource matches TIME_STATUS_PATH is used; matches
        // takes a regular expression, but this path has no special characters, so it acts as
        // equality. firstOrError takes the first such notification, stops observing, and fails
        // with NoSuchElementException if the stream ends first.
        syncSubscription = transferService.observeResource(new Notification.Builder(TIME_STATUS_PATH.toString())
                .build())
                .filter(response -> response.getErrorCode().isSuccessful()
                        && response.getResource().matches(TIME_STATUS_PATH.toString()))
                .firstOrError()
                .compose(resource -> resource
                        .retryWhen(new RetryOnTimeout(5))
                        .map(response -> TimeSyncStatus
                                .fromCode(response.getContent()[0]))
                        .doOnSuccess(status -> Plop.d("Time synchronization status is %s", status.name()))
                        .flatMap(status -> {
                            // From here on, the steps mirror requestSync, so the same responses
                            // lead to the same results.
                            if (status == TimeSyncStatus.SYNCHRONISED) {
                                return Single.just(TimeSyncResult.NOT_NEEDED);

                            }

                            // Read when the status arrives, not when startSync is called, so a
                            // base URL stored in between is used.
                            final String baseUrl = settings.getString(SessionPrefsStore.SessionKey.BASE_URL, "");

                            final String url = (baseUrl == null || baseUrl.length() == 0)
                                    ? InternetConnectionChecker.DEFAULT_SPEC.getUrl()
                                    : baseUrl;

                            final InternetConnectionChecker.Spec spec = new ConnectivitySpec(url, InternetConnectionChecker.DEFAULT_SPEC.getTimeout());

                            return new InternetConnectionChecker(context, spec)
                                    .getInternetConnectionState()
                                    .doOnSuccess(connectionState ->
                                            Plop.d("[Network connectivity] %s", connectionState))
                                    .flatMap(connectionState -> {
                                        // The seed GET gets its own RetryOnTimeout(5), separate
                                        // from the status retry, so each stage allows up to four
                                        // resubscriptions.
                                        if (connectionState == InternetConnectionState.CONNECTED) {
                                            // Only a successful answer to the SET_PATH post counts
                                            // as DONE, as in requestSync.
                                            return transferService.send(new Request.Builder(TIME_SEED_PATH)
                                                    .get()
                                                    .build())
                                                    .filter(response -> response.getErrorCode().isSuccessful())
                                                    .toSingle()
                                                    .retryWhen(new RetryOnTimeout(5))
                                                    .map(response -> new RtcSyncJsonRequest
                                                            .Builder(Base64.encodeToString(response.getContent(), Base64.NO_WRAP),
                                                            virtualKeyPrivate.getSharedDeviceId())
                                                            .build())
                                                    .flatMap(rtcSyncRepository::getRtcSync)
                                                    .map(jsonResponse -> {
                                                        Plop.v("Sending ecu message: %d",
                                                                jsonResponse.getEcuMessagePrivate().getSerialNumber());

                                                        // A decoding failure throws inside map and ends the
                                                        // chain as an error, which the subscriber logs as a
                                                        // warning.
                                                        return new Request.Builder(SET_PATH)
                                                                .post(Base64.decode(jsonResponse.getEcuMessagePrivate().getEncodedMessage(),
                                                                        Base64.DEFAULT))
                                                                .build();
                                                    })
                                                    .flatMap(transferService::send)
                                                    .filter(response -> response.getErrorCode().isSuccessful())
                                                    .toSingle()
                                                    .map(response -> TimeSyncResult.DONE)
                                                    .onErrorResumeNext(throwable -> {
                                                        // As in requestSync, a network failure during the
                                                        // exchange is reported as a result rather than
                                                        // raised.
                                                        if (throwable instanceof NetworkConnectionException) {
                                                            if (status == TimeSyncStatus.NEEDED) {
                                                                return Single.just(TimeSyncResult.NEEDED_BUT_BAD_INTERNET_CONNECTION);

                                                            } else {
                                                                return Single.just(TimeSyncResult.NOT_NEEDED);
                                                            }

                                                        } else {
                                                            return Single.error(throwable);
                                                        }
                                                    });

                                        } else {
                                            // Without connectivity, only NEEDED is reported as a
                                            // missing connection.
                                            if (status == TimeSyncStatus.NEEDED) {
                                                return Single.just(TimeSyncResult.NEEDED_BUT_NO_INTERNET_CONNECTION);

                                            } else {
                                                return Single.just(TimeSyncResult.NOT_NEEDED);
                                            }
                                        }
                                    });

                        })
                        .doOnSuccess(result -> Plop.d("Time synchronization result is %s", result.name()))
                        .onErrorResumeNext(throwable -> {
                            // Errors are logged here at error level; any error not recovered below
                            // is logged again as a warning by the subscriber, and the result value
                            // itself is discarded.
                            Plop.e("Time synchronization failed: %s", throwable.getLocalizedMessage());

                            // Exhausted timeouts end quietly as NOT_NEEDED.
                            if (throwable instanceof TimeoutException) {
                                return Single.just(TimeSyncResult.NOT_NEEDED);
                            }

                            return Single.error(throwable);
                        })
                ).toFlowable().subscribe(o -> {
                }, Plop::w);
    }

    /**
     * Cancels only the pipeline from startSync; a Single from requestSync belongs to whoever
     * subscribed to it. Repeated calls, or a call before any startSync, do nothing.
     */
    @Override
    public void stop() {
        if (syncSubscription != null && !syncSubscription.isDisposed()) {
            syncSubscription.dispose();
        }
    }
}
