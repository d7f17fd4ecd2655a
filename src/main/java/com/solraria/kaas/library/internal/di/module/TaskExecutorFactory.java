package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.executor.ThreadPoolTaskExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.library.executor.TaskExecutor} objects.
 */
public final class TaskExecutorFactory implements Factory {

    private final KAASLibraryModule component;
    private final Provider<ThreadPoolTaskExecutor> sessionConfigProvider;

    private TaskExecutorFactory(KAASLibraryModule component, Provider<ThreadPoolTaskExecutor> sessionConfigProvider) {
        this.component = component;
        this.sessionConfigProvider = sessionConfigProvider;
    }

    public static TaskExecutorFactory create(KAASLibraryModule component, Provider<ThreadPoolTaskExecutor> sessionConfigProvider) {
        return new TaskExecutorFactory(component, sessionConfigProvider);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(component.provideTaskExecutor(sessionConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
