/*
 * Supplies the TaskExecutor binding: get() constructs a fresh ThreadPoolTaskExecutor, with its own
 * thread pool, on every call, and create() returns one shared factory held in a lazily loaded
 * holder class.
 */
package com.solraria.kaas.library.executor;

import dagger.internal.Factory;

public final class TaskExecutorFactory implements Factory<TaskExecutor> {
  static final class InstanceHolder {
    private static final TaskExecutorFactory instance = new TaskExecutorFactory();
  }

  @Override
  public final TaskExecutor get() {
    return new ThreadPoolTaskExecutor();
  }

  public static TaskExecutorFactory create() {
    return InstanceHolder.instance;
  }
}
