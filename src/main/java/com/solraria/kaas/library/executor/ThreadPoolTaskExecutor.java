/*
 * Runs submitted Runnables on a pool of worker threads, rejecting null commands before they reach
 * the pool and naming each new thread with a running counter.
 */
package com.solraria.kaas.library.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class ThreadPoolTaskExecutor implements TaskExecutor {

  private final BlockingQueue<Runnable> workQueue;

  private final ThreadPoolExecutor executor;
  private final ThreadFactory threadFactory;
  private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

  @Inject
  public ThreadPoolTaskExecutor() {
    workQueue = new LinkedBlockingQueue<>();
    threadFactory = new NamedThreadFactory();
    // Three core threads; because the unbounded queue never rejects a task, ThreadPoolExecutor
    // adds no thread past the core size, so at most three tasks run at once and the rest wait in
    // arrival order.
    executor = new ThreadPoolExecutor(3, 5, 10L, KEEP_ALIVE_UNIT, workQueue, threadFactory);
  }

  @Override
  public final void execute(Runnable command) {
    if (command == null) {
      throw new IllegalArgumentException("Runnable to execute cannot be null");
    }
    executor.execute(command);
  }

  static final class NamedThreadFactory implements ThreadFactory {
    private int threadCount = 0;

    @Override
    public final Thread newThread(Runnable runnable) {
      // Names run rabbit_0, rabbit_1, rabbit_2 and so on in creation order.
      return new Thread(runnable, "rabbit" + '_' + threadCount++);
    }
  }
}
