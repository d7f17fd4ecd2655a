package com.solraria.kaas.library.push;

/**
 * A push message the app received for the SDK; see {@code KAAS#onNotificationReceive}.
 */
public class PushMessage {
}
