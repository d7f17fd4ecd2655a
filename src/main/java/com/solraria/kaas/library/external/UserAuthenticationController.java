package com.solraria.kaas.library.external;

import io.reactivex.Flowable;

/**
 * Supplied by the app (see {@code KAAS.Config#userAuthenticationController}) to prompt its user
 * when a key operation needs an authenticated user or a secure lock screen.
 */
public interface UserAuthenticationController {

    /**
     * @return emits true once the user has authenticated, false if the user refused
     */
    Flowable<Boolean> requestUserAuthentication();

    /**
     * @return emits once the user has set up a secure lock screen
     */
    Flowable<Boolean> requestSecureLockScreen();

    /**
     * Withdraws a pending prompt.
     */
    void requestCancelAuthentication();
}
