package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.internal.DeviceStore;
import com.solraria.kaas.library.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for ScanVehicleCommand; every get() builds a fresh command rather than reusing
 * one.
 */
public final class ScanVehicleCommandFactory implements Factory<ScanVehicleCommand> {
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  private Provider<SessionManager> sessionManager;

  private Provider<KaasBleClient> bleClient;

  private Provider<DeviceStore> deviceStore;

  /**
   * Each provider is resolved again on every call, so the scoping of each dependency decides
   * whether instances are shared.
   */
  @Override
  public final ScanVehicleCommand get() {
    return new ScanVehicleCommand(
            taskExecutor.get(),
            appConfig.get(),
            sessionManager.get(),
            bleClient.get(),
            deviceStore.get());
  }

  /**
   * Builds the command from dependencies the caller already holds, bypassing the providers;
   * argument order must match the constructor.
   */
  public static ScanVehicleCommand create(TaskExecutor param0,
                                          KaasConfig param1,
                                          SessionManager param2,
                                          KaasBleClient param3,
                                          DeviceStore param4) {
    return new ScanVehicleCommand(
            param0, param1, param2, param3, param4);
  }
}
