package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.executor.TaskExecutor;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Base of the use cases {@code KAAS} runs. A use case builds its call under one of the names its
 * callers use: {@code buildSingle}, {@code createSingle} or {@code buildUseCaseSingle} for a
 * single value, {@code buildFlowable} or {@code createFlowable} for a stream; its log tag is its
 * {@link #getName()}.
 */
public abstract class UseCase<T, P> extends BaseUseCase<T, P> {

    protected UseCase(final TaskExecutor taskExecutor) {
        super(taskExecutor);
    }

    /**
     * @param sessionHandler closes the session when the backend answers unauthorized
     */
    protected UseCase(final TaskExecutor taskExecutor, final CloseSessionUseCase sessionHandler) {
        super(taskExecutor, sessionHandler);
    }

    @Override
    protected Single<T> buildSingle(final P params) {
        return createSingle(params);
    }

    protected Single<T> createSingle(final P params) {
        return buildUseCaseSingle(params);
    }

    protected Single<T> buildUseCaseSingle(final P params) {
        return super.buildSingle(params);
    }

    @Override
    protected Flowable<T> buildFlowable(final P params) {
        return createFlowable(params);
    }

    protected Flowable<T> createFlowable(final P params) {
        return super.buildFlowable(params);
    }

    @Override
    protected final String getTag() {
        return getName();
    }

    protected abstract String getName();
}
