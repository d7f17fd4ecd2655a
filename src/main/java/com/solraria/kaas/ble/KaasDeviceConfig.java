/*
 * Immutable pair of the authentication controller and the MTU for one device connection. It is
 * built only through Builder, and the package-private getters let KaasDevice read it when
 * connecting. Neither value is checked, so a null controller or any MTU passes through unchanged.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.authentication.AuthenticationController;

/**
 * How a device connection is set up: the controller that authenticates it and the MTU asked for.
 */
public final class KaasDeviceConfig {

    private final AuthenticationController authenticationController;
    private final int mtu;

    /**
     * Copies the builder's two fields, so a built config does not change with later builds.
     */
    private KaasDeviceConfig(Builder builder) {
        this.authenticationController = builder.authenticationController;
        this.mtu = builder.mtu;
    }

    /**
     * Package-private, so only code in the ble package can reach the controller.
     */
    AuthenticationController getAuthenticationController() {
        return authenticationController;
    }

    int getMtu() {
        return mtu;
    }

    /**
     * Both values are set by the constructor; each build() makes a new config that shares the same
     * controller object.
     */
    public static final class Builder {
        private final AuthenticationController authenticationController;
        private final int mtu;

        public Builder(AuthenticationController authenticationController, int mtu) {
            this.authenticationController = authenticationController;
            this.mtu = mtu;
        }

        public KaasDeviceConfig build() {
            return new KaasDeviceConfig(this);
        }
    }
}
