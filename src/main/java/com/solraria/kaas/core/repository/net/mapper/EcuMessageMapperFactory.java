/*
 * Dagger factory whose get() builds a new EcuMessageMapper on each call. create() returns one
 * shared factory, created lazily when the Holder class is first loaded.
 */
package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

/**
 * @hide
 */
public final class EcuMessageMapperFactory implements Factory<EcuMessageMapper> {
    @Override
    public EcuMessageMapper get() {
        return new EcuMessageMapper();
    }

    static final class Holder {
        private static final EcuMessageMapperFactory INSTANCE = new EcuMessageMapperFactory();

        private Holder() {}
    }

    public static EcuMessageMapperFactory create() {
        return Holder.INSTANCE;
    }
}
