/*
 * Reachability probe settings for time sync, built from a URL and a timeout; checkResponse accepts
 * only HTTP status 200 and rejects every other code.
 */
package com.solraria.kaas.library.internal.timesync;

import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;

import java.net.HttpURLConnection;

final class ConnectivitySpec extends InternetConnectionChecker.Spec {
    ConnectivitySpec(String url, int timeout) {
        super(url, timeout);
    }

    @Override
    public boolean checkResponse(int code) {
        return code == HttpURLConnection.HTTP_OK;
    }
}
