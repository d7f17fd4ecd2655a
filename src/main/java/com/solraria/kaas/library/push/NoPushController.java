package com.solraria.kaas.library.push;

import io.reactivex.Single;

/**
 * The default when the app enables no push notifications: no token is ever asked for.
 */
public final class NoPushController implements PushController {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Single<String> getPushToken() {
        return Single.error(new UnsupportedOperationException("Push notifications are not enabled"));
    }
}
