package com.solraria.kaas.library.internal.b.d;

import com.solraria.kaas.library.internal.synthesizer.DefaultSynthesizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.library.internal.synthesizer.Synthesizer}
 * objects.
 */
public final class SynthesizerFactory implements Factory {

    private final LibraryModule component;
    private final Provider<DefaultSynthesizer> synthesizerProvider;

    private SynthesizerFactory(LibraryModule component, Provider<DefaultSynthesizer> synthesizerProvider) {
        this.component = component;
        this.synthesizerProvider = synthesizerProvider;
    }

    public static SynthesizerFactory create(LibraryModule component, Provider<DefaultSynthesizer> synthesizerProvider) {
        return new SynthesizerFactory(component, synthesizerProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideSynthesizer(synthesizerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
