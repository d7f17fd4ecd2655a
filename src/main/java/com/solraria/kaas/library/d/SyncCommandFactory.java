package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.messaging.MessageRepository;
import com.solraria.kaas.library.internal.messaging.MsgIdResourceUri;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizerImpl;
import com.solraria.kaas.library.session.KeyMarker;
import com.solraria.kaas.library.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for SyncCommand; each get() resolves all eleven providers again and builds a new
 * command.
 */
public final class SyncCommandFactory implements Factory<SyncCommand> {
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  private Provider<SessionManager> sessionManager;

  private Provider<KaasBleClient> bleClient;

  private Provider<VirtualKeyRepository> virtualKeyRepository;

  private Provider<SelectedVirtualKeyLoader> deviceStore;

  /**
   * Typed as the concrete TimeSynchronizerImpl, so the binding has to supply that class, not an
   * interface.
   */
  private Provider<TimeSynchronizerImpl> timeSynchronizer;

  private Provider<SecurityController> securityController;

  private Provider<MsgIdResourceUri> msgIdResourceUri;

  private Provider<MessageRepository> repository;

  private Provider<KeyMarker> keyMarker;

  @Override
  public final SyncCommand get() {
    // All eleven arguments have distinct types, so putting them out of constructor order fails to
    // compile rather than miswiring.
    return new SyncCommand(
            taskExecutor.get(),
            appConfig.get(),
            sessionManager.get(),
            bleClient.get(),
            virtualKeyRepository.get(),
            deviceStore.get(),
            timeSynchronizer.get(),
            securityController.get(),
            msgIdResourceUri.get(),
            repository.get(),
            keyMarker.get());
  }

  /**
   * Builds the command from dependencies the caller already holds, without going through the
   * providers.
   */
  public static SyncCommand create(TaskExecutor param0,
                                   KaasConfig param1,
                                   SessionManager param2,
                                   KaasBleClient param3,
                                   VirtualKeyRepository param4,
                                   SelectedVirtualKeyLoader param5,
                                   TimeSynchronizerImpl param6,
                                   SecurityController param7,
                                   MsgIdResourceUri param8,
                                   MessageRepository param9,
                                   KeyMarker param10) {
    return new SyncCommand(
            param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10);
  }
}
