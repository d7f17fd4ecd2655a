/*
 * Supplies EcuCommandPrivateDataMapper instances for dependency injection: create() always returns
 * the one factory held by InstanceHolder, and each get() builds a new mapper.
 */
package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

/**
 * This class is meant to be used via dependency injection
 */
public final class EcuCommandPrivateDataMapperFactory implements Factory<EcuCommandPrivateDataMapper> {
    @Override
    public EcuCommandPrivateDataMapper get() {
        return new EcuCommandPrivateDataMapper();
    }

    public static EcuCommandPrivateDataMapperFactory create() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes INSTANCE once, on first access through create(), without explicit
     * locking.
     */
    static final class InstanceHolder {
        private static final EcuCommandPrivateDataMapperFactory INSTANCE = new EcuCommandPrivateDataMapperFactory();

        private InstanceHolder() {
        }
    }
}
