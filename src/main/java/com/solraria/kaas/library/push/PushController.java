package com.solraria.kaas.library.push;

import io.reactivex.Single;

/**
 * Supplied by the app (see {@code KAAS.Config#enablePushNotification}) to give the SDK the push
 * token that the backend uses to reach this device.
 */
public interface PushController {

    boolean isEnabled();

    Single<String> getPushToken();
}
