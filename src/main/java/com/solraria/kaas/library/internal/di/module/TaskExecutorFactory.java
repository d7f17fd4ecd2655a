/*
 * Supplies the TaskExecutor binding by fetching a ThreadPoolTaskExecutor from its provider and
 * returning it through the module's provideTaskExecutor, which only narrows it to the interface
 * type.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.executor.ThreadPoolTaskExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A Dagger 2 factory implementation that provides {@linkplain com.solraria.kaas.library.executor.TaskExecutor} objects.
 */
public final class TaskExecutorFactory implements Factory {

    private final KAASLibraryModule module;
    private final Provider<ThreadPoolTaskExecutor> threadPoolTaskExecutorProvider;

    private TaskExecutorFactory(KAASLibraryModule module, Provider<ThreadPoolTaskExecutor> threadPoolTaskExecutorProvider) {
        this.module = module;
        this.threadPoolTaskExecutorProvider = threadPoolTaskExecutorProvider;
    }

    /**
     * The constructor is private, so this is the only way to build the factory.
     */
    public static TaskExecutorFactory create(KAASLibraryModule module, Provider<ThreadPoolTaskExecutor> threadPoolTaskExecutorProvider) {
        return new TaskExecutorFactory(module, threadPoolTaskExecutorProvider);
    }

    @Override
    public final Object get() {
        // Nothing is cached here, so each get() returns whatever the provider yields; a null
        // throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideTaskExecutor(threadPoolTaskExecutorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
