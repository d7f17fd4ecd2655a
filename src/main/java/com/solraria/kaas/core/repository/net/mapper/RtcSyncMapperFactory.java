/*
 * Dagger factory that pulls both dependencies from their providers and builds a new RtcSyncMapper
 * on every get(). Unlike the no-argument mapper factories, create() returns a new factory on each
 * call instead of one shared instance.
 */
package com.solraria.kaas.core.repository.net.mapper;

import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * @hide
 */
public final class RtcSyncMapperFactory implements Factory<RtcSyncMapper> {
    private final Provider<EcuMessageMapper> ecuMessageMapperProvider;

    private final Provider<EcuMessageEntityMapper> ecuMessageEntityMapperProvider;

    /**
     * Private, so factories are obtained only through create().
     */
    private RtcSyncMapperFactory(Provider<EcuMessageMapper> ecuMessageMapperProvider, Provider<EcuMessageEntityMapper> ecuMessageEntityMapperProvider) {
        this.ecuMessageMapperProvider = ecuMessageMapperProvider;
        this.ecuMessageEntityMapperProvider = ecuMessageEntityMapperProvider;
    }

    @Override
    public RtcSyncMapper get() {
        // Both providers are asked on every call, so whether the mappers are shared instances
        // depends on what the providers return.
        return new RtcSyncMapper(ecuMessageMapperProvider.get(), ecuMessageEntityMapperProvider.get());
    }

    public static RtcSyncMapperFactory create(Provider<EcuMessageMapper> ecuMessageMapperProvider, Provider<EcuMessageEntityMapper> ecuMessageEntityMapperProvider) {
        return new RtcSyncMapperFactory(ecuMessageMapperProvider, ecuMessageEntityMapperProvider);
    }
}
