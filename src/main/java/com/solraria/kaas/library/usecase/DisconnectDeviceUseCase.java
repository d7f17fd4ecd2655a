/*
 * Disconnects the BLE device of the selected virtual key and emits true. After the stored session
 * flag is checked, the key is loaded and passed through BleConnectionCheck.requireConnected. Only
 * then is the device looked up by Bluetooth name and disconnect() called on it.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey;
import com.solraria.kaas.library.connection.ble.BleConnectionCheck;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * This use-case implementation is meant to perform disconnects between SDK and device
 */
public class DisconnectDeviceUseCase extends UseCase<Boolean, Object> {

  private final SelectedVirtualKeyLoader selectedVirtualKeyLoader;
  /**
   * Session state is read from this preference store under SESSION_OPEN.
   */
  private final SessionPrefsStore sessionStore;
  private final KaasBleClient bleClient;

  @Inject
  public DisconnectDeviceUseCase(TaskExecutor taskExecutor,
                              KaasConfig config,
                              SessionPrefsStore sessionPrefsStore,
                              KaasBleClient bleClient,
                              SelectedVirtualKeyLoader selectedVirtualKeyLoader) {
    super(taskExecutor);
    this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
    this.sessionStore = sessionPrefsStore;
    this.bleClient = bleClient;
  }

  @Override
  public final Single<Boolean> buildUseCaseSingle(Object requestDetail) {
    // A closed session fails at once, so neither the connection check nor the disconnect runs.
    if (!sessionStore.isSessionOpen(SessionKey.SESSION_OPEN)) {
      return Single.error(
          new SessionClosedException(
              "SDK session is closed, call KAAS#openSession() " +
                  "first"));
    } else {
      // An error from requireConnected ends the chain before any disconnect is attempted.
      Single<VirtualKeyPrivate> selectedVirtualKeySingle =
          selectedVirtualKeyLoader.loadSelected().flatMap(BleConnectionCheck.requireConnected(bleClient));

      // Emits true even when no device matches the Bluetooth name. True means the request
      // finished, not that a link was dropped.
      return selectedVirtualKeySingle.flatMap(selectedVehicle -> {
        KaasDevice device = bleClient.getKaasDevice(selectedVehicle.getBluetoothName());
        if(device != null) {
          // Nothing returned by this call is used. The Single goes on to emit true right after it.
          device.disconnect();
        }
        return Single.just(true);
      });
    }
  }

  @Override
  protected final String getName() {
    return "DisconnectVehicle";
  }
}
