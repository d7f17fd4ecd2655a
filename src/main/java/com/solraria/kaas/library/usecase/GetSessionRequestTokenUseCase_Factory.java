/*
 * Builds GetSessionRequestTokenUseCase either through get(), which resolves all four providers on
 * each call, or through the static newGetSessionTokenAction, which takes values the caller already
 * holds. Each new use case reads the shared instance's user authentication controller in its own
 * constructor, so every build picks up whatever that controller is at that moment.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() passes clientProvider's value as the KaasConfig argument. The constructor order is
 * executor, config, push controller, security controller.
 */
public final class GetSessionRequestTokenUseCase_Factory implements Factory<GetSessionRequestTokenUseCase> {
  private Provider<TaskExecutor> taskExecutorProvider;
  private Provider<SecurityController> securityControllerProvider;
  private Provider<KaasConfig> clientProvider;
  private Provider<PushController> pushControllerProvider;

  /**
   * The parameters follow the use case constructor's order, not the order of the field
   * declarations above.
   */
  public GetSessionRequestTokenUseCase_Factory(Provider<TaskExecutor> taskExecutorProvider,
      Provider<KaasConfig> clientProvider,
      Provider<PushController> pushControllerProvider,
      Provider<SecurityController> securityControllerProvider) {
    this.taskExecutorProvider = taskExecutorProvider;
    this.clientProvider = clientProvider;
    this.pushControllerProvider = pushControllerProvider;
    this.securityControllerProvider = securityControllerProvider;
  }

  /**
   * Builds the action from explicit arguments, without any providers.
   */
  public static GetSessionRequestTokenUseCase newGetSessionTokenAction(TaskExecutor taskExecutor, KaasConfig config,
                                 PushController pushController, SecurityController securityController) {
    // The config argument is passed along, but the use case constructor does not store it.
    return new GetSessionRequestTokenUseCase(taskExecutor, config, pushController, securityController);
  }

  @Override
  public final GetSessionRequestTokenUseCase get() {
    // The constructor is called directly rather than through newGetSessionTokenAction, so the two
    // paths must be kept in step if the constructor changes.
    return new GetSessionRequestTokenUseCase(
        taskExecutorProvider.get(),
        clientProvider.get(),
        pushControllerProvider.get(),
        securityControllerProvider.get());
  }
}
