package com.solraria.kaas.library;

/**
 * Receives the outcome of {@link Callable#async(Callback)}: each result, or the error that ended
 * the call.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Throwable error);
}
