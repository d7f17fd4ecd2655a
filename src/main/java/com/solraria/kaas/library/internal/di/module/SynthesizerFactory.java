package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.library.internal.synthesizer.Synthesizer}
 * objects.
 */
public final class SynthesizerFactory implements Factory {

    private final KAASLibraryModule component;
    private final Provider<VehicleDataSynthesisService> synthesizerProvider;

    private SynthesizerFactory(KAASLibraryModule component, Provider<VehicleDataSynthesisService> synthesizerProvider) {
        this.component = component;
        this.synthesizerProvider = synthesizerProvider;
    }

    public static SynthesizerFactory create(KAASLibraryModule component, Provider<VehicleDataSynthesisService> synthesizerProvider) {
        return new SynthesizerFactory(component, synthesizerProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideRabbitVehicleDataController(synthesizerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
