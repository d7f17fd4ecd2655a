/*
 * Builds UpdateClientDeviceUseCase in two ways: get() runs the constructor with the executor and
 * config providers, then sets the repository field through the members injector's static setter,
 * while create() only runs the constructor. buildSingle reads that field, so an instance from
 * create() needs it set first.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get() returns Object and callers must cast it to
 * UpdateClientDeviceUseCase.
 */
public final class UpdateClientDeviceUseCase_Factory implements Factory {

    private Provider<TaskExecutor> taskExecutorProvider;
    private Provider<KaasConfig> kaasConfigProvider;
    private Provider<ClientDeviceRepository> repositoryProvider;

    public UpdateClientDeviceUseCase_Factory(Provider<TaskExecutor> taskExecutorProvider,
            Provider<KaasConfig> kaasConfigProvider,
            Provider<ClientDeviceRepository> repositoryProvider) {
        this.taskExecutorProvider = taskExecutorProvider;
        this.kaasConfigProvider = kaasConfigProvider;
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * The use case returned here gets no repository injected, unlike one from get().
     */
    public static UpdateClientDeviceUseCase create(TaskExecutor taskExecutor, KaasConfig kaasConfig) {
        return new UpdateClientDeviceUseCase(taskExecutor, kaasConfig);
    }

    @Override
    public final Object get() {
        // Each get() builds a new instance. The repository is injected after construction rather
        // than passed to the constructor.
        UpdateClientDeviceUseCase useCase = new UpdateClientDeviceUseCase(taskExecutorProvider.get(),
                kaasConfigProvider.get());
        ClientDeviceRepository repository = repositoryProvider.get();
        // Done before returning, so no caller of get() sees the instance with its repository still
        // null.
        UpdateClientDeviceUseCaseMembersInjector.setClientDeviceRepository(useCase, repository);
        return useCase;
    }
}
