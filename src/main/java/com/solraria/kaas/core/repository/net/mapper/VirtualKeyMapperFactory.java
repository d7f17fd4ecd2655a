/*
 * Dagger factory whose get() builds a new VirtualKeyMapper on each call. create() returns one
 * shared factory, created lazily when the Holder class is first loaded.
 */
package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

/**
 * @hide
 */
public final class VirtualKeyMapperFactory implements Factory<VirtualKeyMapper> {
    @Override
    public VirtualKeyMapper get() {
        return new VirtualKeyMapper();
    }

    static final class Holder {
        private static final VirtualKeyMapperFactory INSTANCE = new VirtualKeyMapperFactory();

        private Holder() {}
    }

    public static VirtualKeyMapperFactory create() {
        return Holder.INSTANCE;
    }
}
