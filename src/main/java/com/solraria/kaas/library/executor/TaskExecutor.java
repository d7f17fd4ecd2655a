package com.solraria.kaas.library.executor;

import java.util.concurrent.Executor;

/**
 * Interface for executor that asynchronously executes Runnable.
 */
public interface TaskExecutor extends Executor {
}
