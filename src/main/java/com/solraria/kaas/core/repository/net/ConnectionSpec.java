/*
 * Spec for InternetConnectionChecker whose checkResponse accepts only status code 200; any other
 * code, including other 2xx codes, is rejected.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;

final class ConnectionSpec extends InternetConnectionChecker.Spec {

    ConnectionSpec(String hostname, int timeoutMilliseconds) {
        super(hostname, timeoutMilliseconds);
    }

    @Override
    public boolean checkResponse(int code) {
        return code == 200;
    }
}
