/*
 * Error handler for retryWhen. Each TimeoutException resubscribes until the counter reaches
 * maxRetries, and then the error passes on. Any other error passes on at once.
 */
package com.solraria.kaas.library.internal.timesync;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeoutException;

final class RetryOnTimeout implements Function<Flowable<Throwable>, Flowable<?>> {
    /**
     * Starts at 1 and is shared by every subscription to this instance; it is reset to 1 only when
     * the limit is hit.
     */
    private int retryCount = 1;
    private int maxRetries = 5;

    RetryOnTimeout(final int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Flowable<?> apply(Flowable<Throwable> flowable) throws Exception {
        return flowable.flatMap(throwable -> {
            // With maxRetries 5, timeouts at counts 1 to 4 each trigger a retry, giving four
            // retries, and the fifth error is forwarded.
            if (retryCount >= maxRetries) {
                Plop.e("Time synchronization reach maximum retry");
                retryCount = 1;
                return Flowable.error(throwable);

            } else {
                if (throwable instanceof TimeoutException) {
                    Plop.w("Time synchronization retrying...");
                    retryCount += 1;
                    return Flowable.just(throwable);
                }
                return Flowable.error(throwable);
            }
        });
    }
}
