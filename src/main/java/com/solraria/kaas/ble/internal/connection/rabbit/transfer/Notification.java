/*
 * Compiles a resource regular expression once and tests notified resources against it.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.util.regex.Pattern;

/**
 * Selects the device's notifications whose resource matches a regular expression as a whole.
 */
public final class Notification {

    private final Pattern resourcePattern;

    private Notification(Builder builder) {
        this.resourcePattern = Pattern.compile(builder.resourceRegex);
    }

    public boolean matches(String resource) {
        // matches needs the whole resource to fit the pattern, so vd/data does not match
        // vd/data/1.
        return resourcePattern.matcher(resource).matches();
    }

    public static final class Builder {
        private final String resourceRegex;

        public Builder(String resourceRegex) {
            this.resourceRegex = resourceRegex;
        }

        public Notification build() {
            return new Notification(this);
        }
    }
}
