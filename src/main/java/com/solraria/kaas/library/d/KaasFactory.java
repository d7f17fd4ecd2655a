package com.solraria.kaas.library.d;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() passes clientProvider's value as the KaasConfig argument. The constructor order is
 * executor, config, push controller, security controller.
 */
public final class KaasFactory implements Factory<GetSessionTokenAction> {
  private Provider<TaskExecutor> taskExecutorProvider;
  private Provider<SecurityController> securityControllerProvider;
  private Provider<KaasConfig> clientProvider;
  private Provider<PushController> pushControllerProvider;

  /**
   * Builds the action from explicit arguments, without any providers.
   */
  public static GetSessionTokenAction newGetSessionTokenAction(TaskExecutor taskExecutor, KaasConfig config,
                                 PushController pushController, SecurityController securityController) {
    return new GetSessionTokenAction(taskExecutor, config, pushController, securityController);
  }

  @Override
  public final GetSessionTokenAction get() {
    return new GetSessionTokenAction(
        taskExecutorProvider.get(),
        clientProvider.get(),
        pushControllerProvider.get(),
        securityControllerProvider.get());
  }
}
