/*
 * Decides, for a retryWhen operator, whether a failed reactive chain may run again. Errors that
 * only need the user to authenticate or to set up a secure lock screen become a request on the
 * authentication controller, whose emission triggers a retry; every other error, or any error when
 * there is no controller, ends the chain. A two-minute timeout caps the wait.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AuthRetryHandler implements Function<Flowable<Throwable>, Flowable<?>> {
    private UserAuthenticationController authController;

    AuthRetryHandler(UserAuthenticationController authController) {
        this.authController = authController;
    }

    @Override
    public final Flowable<?> apply(Flowable<Throwable> flowable) throws Exception {
        return flowable
            .flatMap(err -> {
                if (authController == null) {
                    // With no controller no error can be recovered, so each one is passed on and
                    // retrying stops.
                    return Flowable.error(err);
                }

                // Some errors are recoverable
                if (err instanceof UserNotAuthenticatedException) {
                    Plop.w("Request for user authentication");
                    return authController.requestUserAuthentication();
                } else if (err instanceof NoSecureLockScreenException) {
                    Plop.w("Request for user to setup lock screen");
                    return authController.requestSecureLockScreen();
                }

                return Flowable.error(err);
            })
            // After two minutes the pending authentication request is cancelled and the retries
            // end with the timeout
            .timeout(2L, TimeUnit.MINUTES, subscriber -> {
                if (authController != null) {
                    authController.requestCancelAuthentication();
                }
                Flowable.<Boolean>error(new TimeoutException()).subscribe(subscriber);
            });
    }
}
