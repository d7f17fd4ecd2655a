package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.internal.DeviceStore;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VehicleStatusCommand; each get() builds a new command and resolves every
 * provider again.
 */
public final class VehicleStatusCommandFactory implements Factory<VehicleStatusCommand> {
  private Provider<TaskExecutor> taskExecutor;

  private Provider<KaasConfig> appConfig;

  private Provider<SessionManager> sessionManager;

  private Provider<KaasBleClient> bleClient;

  private Provider<DeviceStore> deviceStore;

  /**
   * Both controller providers have the same type, so only their position in the constructor call
   * tells them apart.
   */
  private Provider<VehicleDataController> rabbitDataController;

  private Provider<VehicleDataController> mouseDataController;

  @Override
  public final VehicleStatusCommand get() {
    return new VehicleStatusCommand(
            taskExecutor.get(),
            appConfig.get(),
            sessionManager.get(),
            bleClient.get(),
            deviceStore.get(),
            rabbitDataController.get(),
            mouseDataController.get());
  }

  /**
   * param5 and param6 are both VehicleDataController, so swapping them still compiles but hands
   * the constructor the controllers in the wrong order.
   */
  public static VehicleStatusCommand create(TaskExecutor param0,
                                            KaasConfig param1,
                                            SessionManager param2,
                                            KaasBleClient param3,
                                            DeviceStore param4,
                                            VehicleDataController param5,
                                            VehicleDataController param6) {
    return new VehicleStatusCommand(
            param0, param1, param2, param3, param4, param5, param6);
  }
}
