/*
 * Wraps a subclass's Single or Flowable in a Callable that can run blocking, run with a callback,
 * or be handed out as an Rx type for the caller to subscribe. singleCall and flowableCall take the
 * stream from buildSingle or buildFlowable and process it in a fixed order. First, when a
 * close-session use case was given, an ApiUnauthorizedException becomes a session close followed
 * by a SessionClosedException. Then errors, results and disposal are logged under getTag, and the
 * chain is subscribed on the task executor. The inner callables track PENDING, RUNNING and
 * COMPLETED in a volatile state and keep the Disposable or Subscription so that cancel can stop
 * the work. A subclass must override whichever build method matches the call it exposes; otherwise
 * building the callable throws UnsupportedOperationException.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.Callback;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * The base class<br>
 * Defines execution as {@link Single} or {@link Flowable}.
 */
abstract class BaseUseCase<T, Params> {

    /**
     * Turned into an RxJava scheduler with Schedulers.from for every built call, so this
     * executor's threads perform the subscription.
     */
    private final TaskExecutor taskExecutor;
    /**
     * Null when the one-argument constructor is used, in which case unauthorized errors pass
     * through unchanged.
     */
    private final CloseSessionUseCase sessionHandler;

    BaseUseCase(final TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
        this.sessionHandler = null;
    }

    BaseUseCase(final TaskExecutor taskExecutor,
                final CloseSessionUseCase sessionHandler) {
        this.taskExecutor = taskExecutor;
        this.sessionHandler = sessionHandler;
    }

    /**
     * Builds the call as a {@link Single}
     *
     * @param params an object of some type
     * @return a Reactive-X {@link Single}
     */
    protected Single<T> buildSingle(final Params params) {
        // Default for subclasses that offer only a multi-value call; singleCall reaches it
        // eagerly, when the callable is built rather than when it runs.
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    /**
     * Builds the call as a {@link Flowable}
     *
     * @param params an object of some type
     * @return a Reactive-X {@link Flowable}
     */
    protected Flowable<T> buildFlowable(final Params params) {
        // Default for subclasses that offer only a single-value call; flowableCall reaches it
        // eagerly, when the callable is built.
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    /**
     * The form {@code KAAS} takes a single-value call in.
     */
    public Callable<T, Single<T>> toRxCallable(final Params params) {
        // Delegates unchanged to singleCall, so each call builds a fresh callable with its own
        // state.
        return singleCall(params);
    }

    /**
     * The form {@code KAAS} takes a multi-value call in.
     */
    public Callable<T, Flowable<T>> toFlowableCallable(final Params params) {
        return flowableCall(params);
    }

    /**
     * {@link Callable} for a single-value call
     *
     * @return Single as {@link Callable} object
     */
    public Callable<T, Single<T>> singleCall(final Params params) {
        // Error mapping comes before the logging operators, so doOnError logs the
        // SessionClosedException rather than the raw unauthorized error.
        return new SingleCallable(buildSingle(params)
                .onErrorResumeNext(error -> {
                    // An unauthorized response closes the session before failing
                    if (error instanceof ApiUnauthorizedException && sessionHandler != null) {
                        // The value emitted by the close call is ignored; a SessionClosedException
                        // is raised only if closing succeeds, and if closing fails, that failure
                        // propagates instead.
                        return sessionHandler.buildSingle(null)
                                .flatMap(aBoolean -> Single.error(
                                        new SessionClosedException("SDK session is closed, call KAAS#openSession() first")));
                    } else {
                        return Single.error(error);
                    }
                })
                .doOnError(error -> {
                    // The tag is set before every log line so that the entry carries the concrete
                    // use case's tag.
                    Plop.tag(getTag());
                    // Params may be null for use cases without input, so toString is called only
                    // on a non-null value.
                    if (params != null) {
                        Plop.e(error, "Error: %s.\nParams: %s", error.getClass().getCanonicalName(),
                                params.toString());
                    } else {
                        Plop.e(error, "Error: %s.", error.getClass().getCanonicalName());
                    }
                })
                .doOnSuccess(result -> {
                    Plop.tag(getTag());
                    if (params != null) {
                        Plop.i("Success.\nParams: %s.\nResult: %s", params.toString(),
                                result.toString());
                    } else {
                        Plop.i("Success.\nResult: %s", result.toString());
                    }
                })
                .doOnDispose(() -> {
                    // Runs only when the subscriber disposes before the Single terminates, for
                    // example through cancel.
                    Plop.tag(getTag());
                    if (params != null) {
                        Plop.w("Aborted.\nParams: %s", params.toString());
                    } else {
                        Plop.w("Aborted");
                    }
                })
                .compose(upstream -> upstream.subscribeOn(Schedulers.from(taskExecutor))));
    }

    /**
     * {@link Callable} for a multi-value call
     *
     * @return Flowable as {@link Callable} object
     */
    public Callable<T, Flowable<T>> flowableCall(final Params params) {
        // Same pipeline as singleCall, except that doOnNext logs each emitted item and doOnCancel
        // takes the place of doOnDispose.
        return new FlowableCallable(buildFlowable(params)
                .onErrorResumeNext(error -> {
                    // An unauthorized response closes the session before failing
                    if (error instanceof ApiUnauthorizedException && sessionHandler != null) {
                        // toFlowable is needed so that flatMap can return a Flowable error
                        // matching the outer stream type.
                        return sessionHandler.buildSingle(null)
                                .toFlowable()
                                .flatMap(aBoolean -> Flowable.error(
                                        new SessionClosedException("SDK session is closed, call KAAS#openSession() first")));
                    } else {
                        return Flowable.error(error);
                    }
                })
                .doOnError(error -> {
                    Plop.tag(getTag());
                    if (params != null) {
                        Plop.e(error, "Error: %s.\nParams: %s", error.getClass().getCanonicalName(),
                                params.toString());
                    } else {
                        Plop.e(error, "Error: %s.", error.getClass().getCanonicalName());
                    }
                })
                .doOnNext(result -> {
                    Plop.tag(getTag());
                    if (params != null) {
                        Plop.i("Success.\nParams: %s.\nResult: %s", params.toString(),
                                result.toString());
                    } else {
                        Plop.i("Success.\nResult: %s", result.toString());
                    }
                })
                .doOnCancel(() -> {
                    Plop.tag(getTag());
                    if (params != null) {
                        Plop.w("Aborted.\nParams: %s", params.toString());
                    } else {
                        Plop.w("Aborted");
                    }
                })
                .compose(upstream -> upstream
                        .subscribeOn(Schedulers.from(taskExecutor))));
    }

    /**
     * @return the log tag of this use case
     */
    protected abstract String getTag();

    /**
     * Single-value Callable: sync blocks for the result, async reports to a callback, and
     * reactivex and rx return the decorated Single.
     */
    final class SingleCallable implements Callable {

        private final Single<T> single;
        private Disposable disposable;
        /**
         * Volatile because doFinally writes it from the executor thread while callers read it
         * through getState.
         */
        private volatile State state;

        SingleCallable(final Single<T> single) {
            state = State.PENDING;
            this.single = single;
        }

        @Override
        public final T sync() throws Throwable {
            checkStateNotRunning(state);
            // doOnSubscribe stores the disposable so cancel can interrupt the wait; blockingGet
            // blocks the calling thread and rethrows an error here, and doFinally sets COMPLETED
            // after success, error or disposal.
            return single
                    .doOnSubscribe(disposable -> {
                        this.disposable = disposable;
                        state = State.RUNNING;
                    })
                    .doFinally(this::markCompleted)
                    .blockingGet();
        }

        private void markCompleted() throws Exception {
            state = State.COMPLETED;
        }

        @Override
        public final void async(final Callback callback) {
            if (callback == null) {
                throw new IllegalArgumentException("callback is null");
            }
            checkStateNotRunning(state);
            // RUNNING is set synchronously, before the subscription actually happens on the
            // executor thread, so getState reports it at once.
            state = State.RUNNING;
            // The Disposable is kept for cancel; onSuccess receives the single result and
            // onFailure receives any error, including a SessionClosedException.
            disposable = single
                    .doFinally(() -> state = State.COMPLETED)
                    .subscribe(callback::onSuccess, callback::onFailure);
        }

        @Override
        public final State getState() {
            return state;
        }

        @Override
        public final void cancel() {
            // Marks COMPLETED even if nothing was started; nulling the disposable makes a repeated
            // cancel a no-op.
            state = State.COMPLETED;
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
        }

        @Deprecated
        @Override
        public final Object reactivex() {
            // Returns the Single without subscribing, so the state changes only when the caller
            // subscribes, and each new subscription overwrites the stored disposable.
            checkStateNotRunning(state);
            return single
                    .doOnSubscribe(disposable -> {
                        this.disposable = disposable;
                        state = State.RUNNING;
                    })
                    .doFinally(() -> state = State.COMPLETED);
        }

        @Override
        public final Object rx() {
            // Same behaviour as reactivex.
            checkStateNotRunning(state);
            return single
                    .doOnSubscribe(disposable -> {
                        this.disposable = disposable;
                        state = State.RUNNING;
                    })
                    .doFinally(() -> state = State.COMPLETED);
        }
    }

    /**
     * Multi-value Callable: async delivers each item to the callback, and reactivex and rx hand
     * out the decorated Flowable.
     */
    final class FlowableCallable implements Callable {

        private final Flowable<T> flowable;
        private volatile State state;
        private Disposable disposable;
        private Subscription subscription;

        FlowableCallable(final Flowable<T> flowable) {
            state = State.PENDING;
            this.flowable = flowable;
        }

        @Override
        public final T sync() throws Throwable {
            // Unsupported because a Flowable may emit several values, and a blocking call returns
            // only one.
            throw new UnsupportedOperationException(
                    "This method may emit multiple values, use asynchronous execution");
        }

        @Override
        public final void async(final Callback callback) {
            if (callback == null) {
                throw new IllegalArgumentException("callback is null");
            }
            checkStateNotRunning(state);
            {
                state = State.RUNNING;
                // callback.onSuccess is called once for every emitted item, so the callback must
                // accept repeated calls; doFinally sets COMPLETED after completion, error or
                // cancellation.
                disposable = flowable
                        .doFinally(() -> state = State.COMPLETED)
                        .subscribe(callback::onSuccess, callback::onFailure);
            }
        }

        @Override
        public final State getState() {
            return state;
        }

        @Override
        public final void cancel() {
            // Both handles are checked because async stores a Disposable, while reactivex and rx
            // store the Subscription.
            state = State.COMPLETED;
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
            if (subscription != null) {
                subscription.cancel();
                subscription = null;
            }
        }

        @Deprecated
        @Override
        public final Object reactivex() {
            checkStateNotRunning(state);
            {
                // The Subscription captured in doOnSubscribe is kept so that cancel can cancel the
                // caller's own subscription.
                return flowable
                        .doOnSubscribe(subscription -> {
                            this.subscription = subscription;
                            state = State.RUNNING;
                        })
                        .doFinally(() -> state = State.COMPLETED);
            }
        }

        @Override
        public final Object rx() {
            // Same behaviour as reactivex.
            checkStateNotRunning(state);
            {
                return flowable
                        .doOnSubscribe(subscription -> {
                            this.subscription = subscription;
                            state = State.RUNNING;
                        })
                        .doFinally(() -> state = State.COMPLETED);
            }
        }
    }
}
