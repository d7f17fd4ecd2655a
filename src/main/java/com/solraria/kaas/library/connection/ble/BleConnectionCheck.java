/*
 * Supplies an RxJava step that passes a virtual key on only when the BLE client has a device under
 * the key's Bluetooth name and that device reports a live connection. Its executor method does no
 * work and reports success.
 */
package com.solraria.kaas.library.connection.ble;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.ble.KaaSBleNotConnectedException;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.internal.command.CommandExecutor;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Ensures that the ble connection is established
 */
public final class BleConnectionCheck implements CommandExecutor {

    public static Function<VirtualKeyPrivate, Single<VirtualKeyPrivate>> requireConnected(KaasBleClient bleClient) {
        return virtualKey -> {
            final KaasDevice device = bleClient.getKaasDevice(virtualKey.getBluetoothName());

            // A missing device and a disconnected one give the same error, so callers cannot tell
            // the two apart.
            if (device == null || !device.getConnectionState().isConnected()) {
                return Single.error(new KaaSBleNotConnectedException());
            }

            return Single.just(virtualKey);
        };
    }

    @Override
    public Single<CommandResult> execute(int timeoutSeconds, byte[] data) {
        return Single.just(CommandResult.SUCCESSFUL);
    }
}
