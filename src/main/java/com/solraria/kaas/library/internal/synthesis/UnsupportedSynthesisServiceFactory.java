/*
 * Dagger factory held as one lazily created instance through the holder class. Each get call
 * builds a new UnsupportedSynthesisService with no dependencies.
 */
package com.solraria.kaas.library.internal.synthesis;

import dagger.internal.Factory;

public final class UnsupportedSynthesisServiceFactory implements Factory<UnsupportedSynthesisService> {
    private static final class InstanceHolder {
        private static final UnsupportedSynthesisServiceFactory INSTANCE = new UnsupportedSynthesisServiceFactory();
    }

    public static UnsupportedSynthesisServiceFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public UnsupportedSynthesisService get() {
        return new UnsupportedSynthesisService();
    }
}
