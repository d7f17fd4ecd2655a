/*
 * Decides, for the retryWhen in TlsClient.handshake, whether a failed handshake attempt runs
 * again. Each error is first held back by the retry delay. Then, while fewer than maxRetries
 * retries have been made, a TlsHandshakeException or TimeoutException emits a value, which makes
 * retryWhen resubscribe. Any other error, or a spent count, ends the sequence with that error.
 */
package com.solraria.kaas.core.security.session.tls;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

final class TlsRetryHandler implements Function<Flowable<Throwable>, Publisher<Object>> {

    private TlsClient client;
    private int retryDelay;
    private TimeUnit retryDelayUnit;
    private int maxRetries;
    /**
     * Counts the retries made so far for one handshake call; it is reset to 0 when the limit is
     * hit.
     */
    private int retryCount;

    TlsRetryHandler(TlsClient client, int retryDelay, TimeUnit retryDelayUnit, int maxRetries) {
        this.client = client;
        this.retryDelay = retryDelay;
        this.retryDelayUnit = retryDelayUnit;
        this.maxRetries = maxRetries;
        retryCount = 0;
    }

    @Override
    public final Publisher<Object> apply(Flowable<Throwable> throwableFlowable) throws Exception {
        // The delay applies to every error, including the one that finally ends the sequence.
        return throwableFlowable
                .delay(retryDelay, retryDelayUnit)
                .flatMap(throwable -> {
                    // Example with maxRetries 2: the first two failures retry, seeing counts 0 and
                    // 1, and the third sees 2 and fails, so at most three attempts run.
                    if (retryCount >= maxRetries) {
                        Plop.e("Error during tls handshake and reach maximum retry (%d)", maxRetries, throwable);
                        retryCount = 0;
                        return Flowable.error(throwable);
                    }
                    if (throwable instanceof TlsClient.TlsHandshakeException) {
                        Plop.d("Retry tls handshake after TlsHandshakeException (retry number = %d)", retryCount);
                        retryCount += 1;
                        // retryWhen ignores the emitted value; only the emission itself triggers
                        // the resubscription.
                        return Flowable.just(((TlsClient.TlsHandshakeException) throwable).result);
                    } else if (throwable instanceof TimeoutException) {
                        Plop.d("Retry tls handshake after TimeoutException (retry number = %d)", retryCount);
                        retryCount += 1;
                        return Flowable.just(client.new TlsHandshakeException());
                    }
                    // Errors other than a rejected handshake or a timeout are not retried.
                    return Flowable.error(throwable);
                });
    }
}
