package com.solraria.kaas.library.c;

import java.util.concurrent.Executor;

/**
 * Interface for executor that asynchronously executes Runnable.
 */
public interface TaskExecutor extends Executor {
}
