/*
 * Reports whether the BLE device of the selected virtual key is connected right now, as a single
 * Boolean. buildUseCaseSingle first checks the stored session flag, then loads the selected key
 * and asks the BLE client for the device by Bluetooth name, with no scan.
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

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * This use-case implementation is meant to get the connection state from the BLE client
 */
public class ConnectionStateUseCase extends UseCase<Boolean, Object> {

  /**
   * Session state is read from this preference store under SESSION_OPEN.
   */
  private final SessionPrefsStore sessionStore;
  private final SelectedVirtualKeyLoader selectedVirtualKeyLoader;
  private final KaasBleClient bleClient;

  @Inject
  public ConnectionStateUseCase(TaskExecutor taskExecutor,
                                   KaasConfig config,
                                   SessionPrefsStore sessionPrefsStore,
                                   SelectedVirtualKeyLoader selectedVirtualKeyLoader,
                                   KaasBleClient bleClient) {
    super(taskExecutor);
    this.sessionStore = sessionPrefsStore;
    this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
    this.bleClient = bleClient;
  }

  @Override
  protected final Single<Boolean> buildUseCaseSingle(Object requestDetail) {
    // A closed session fails at once, before the selected key is loaded.
    if (!sessionStore.isSessionOpen(SessionKey.SESSION_OPEN)) {
      return Single.error(
          new SessionClosedException(
              "SDK session is closed, call KAAS#openSession() " +
                  "first"));
    } else {
      Single<VirtualKeyPrivate> selectedVirtualKeySingle =
          selectedVirtualKeyLoader.loadSelected();
      // The device is looked up by the key's Bluetooth name. An unknown device counts as not
      // connected rather than as an error. Errors from loadSelected pass through unchanged.
      return selectedVirtualKeySingle.map(selectedVehicle -> {
        KaasDevice bleDevice = bleClient.getKaasDevice(selectedVehicle.getBluetoothName());
        if (bleDevice != null) {
          // The state is read once, at the moment the key arrives. Later changes are not reported,
          // unlike ConnectionStateChangedUseCase.
          return bleDevice.getConnectionState().isConnected();
        } else {
          return false;
        }
      });
    }
  }

  @Override
  protected final String getName() {
    return "ConnectionState";
  }
}
