package com.solraria.kaas.library;

/**
 * What every public method of {@link KAAS} returns: one call that the app runs blocking
 * ({@link #sync()}), through a {@link Callback} ({@link #async(Callback)}) or as RxJava
 * ({@link #rx()}).
 *
 * @param <R> the result type
 * @param <X> the RxJava type that carries the result
 */
public interface Callable<R, X> {

    R sync() throws Throwable;

    void async(Callback<R> callback);

    State getState();

    void cancel();

    @Deprecated
    X reactivex();

    X rx();

    /**
     * A call runs once at a time: starting it again while it runs is refused.
     */
    default void checkStateNotRunning(State state) {
        if (state == State.RUNNING) {
            throw new IllegalStateException("The call is already running");
        }
    }

    enum State {
        PENDING,
        RUNNING,
        COMPLETED
    }
}
