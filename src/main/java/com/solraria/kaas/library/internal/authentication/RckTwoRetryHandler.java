/*
 * Drives retryWhen for the TLS session open. Each upstream error that is a user-not-authenticated
 * error prompts the user through the controller. Errors of that kind are the Android keystore
 * exception on API 23 and above or the library's own exception. A confirmed prompt emits a value,
 * so retryWhen resubscribes. Other errors, a null controller, a refused prompt and a two-minute
 * timeout all end the session with an error.
 */
package com.solraria.kaas.library.internal.authentication;

import android.os.Build;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

// Retries the session once the user has authenticated again; any other error is passed on.
final class RckTwoRetryHandler implements Function<Flowable<? extends Throwable>, Publisher<?>> {
    private UserAuthenticationController userAuthController;

    RckTwoRetryHandler(UserAuthenticationController userAuthController) {
        this.userAuthController = userAuthController;
    }

    @Override
    public final Publisher<?> apply(Flowable<? extends Throwable> errors) throws Exception {
        return errors.flatMap(throwable -> {
            // The keystore exception class only exists from API 23 (M), so the SDK check guards
            // its instanceof test.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && throwable instanceof UserNotAuthenticatedException) || (throwable instanceof com.solraria.kaas.core.security.exception.UserNotAuthenticatedException)) {
                if (userAuthController == null) {
                    Plop.e(throwable, "No implementation from UserAuthenticationController` provided");
                    return Flowable.error(throwable);
                }
            } else {
                return Flowable.error(throwable);
            }
            // Passing the throwable downstream lets a refused prompt rethrow the same original
            // error.
            return Flowable.just(throwable);
        }).flatMap(throwable -> userAuthController.requestUserAuthentication().timeout(2L, TimeUnit.MINUTES, subscriber -> {
                    // The prompt is withdrawn and the retries end with the timeout.
                    userAuthController.requestCancelAuthentication();
                    Flowable.<Boolean>error(new TimeoutException()).subscribe(subscriber);
                })
                .flatMap(authenticationValidated -> {
                    // True tells retryWhen to resubscribe to openSession. False rethrows the
                    // original error and ends the retries.
                    if (authenticationValidated) {
                        return Flowable.just(true);
                    }
                    return Flowable.error(throwable);
                }));
    }
}
