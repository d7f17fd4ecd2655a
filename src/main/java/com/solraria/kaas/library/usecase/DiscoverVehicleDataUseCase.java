/*
 * Lists the data items the vehicle offers for the selected virtual key, using the BLE connection
 * of a device the client already knows. The two injected SynthesisService instances are tried in a
 * fixed order. The first whose concrete type fits the key's module type runs discoverItems on that
 * connection. Keys of any other module type end with an IllegalArgumentException error.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.manager.SessionManager;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class DiscoverVehicleDataUseCase extends UseCase<List<Item>, Object> {

    private final SessionManager sessionManager;
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeyLoader virtualKeyProvider;
    /**
     * Injected under a qualifier name, but which branch uses a service depends only on its runtime
     * type, checked in the loop.
     */
    private final SynthesisService rabbitDataController;
    private final SynthesisService mouseDataController;

    @Inject
    public DiscoverVehicleDataUseCase(TaskExecutor taskExecutor,
                        KaasConfig kaasConfig,
                        SessionManager sessionManager,
                        KaasBleClient bleClient,
                        SelectedVirtualKeyLoader virtualKeyProvider,
                        @Named("RabbitVehicleDataController") SynthesisService rabbitDataController,
                        @Named("MouseVehicleDataController") SynthesisService mouseDataController) {

        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.bleClient = bleClient;
        this.virtualKeyProvider = virtualKeyProvider;
        this.rabbitDataController = rabbitDataController;
        this.mouseDataController = mouseDataController;
    }

    @Override
    public final Single<List<Item>> buildSingle(Object params) {

        // Fails before loading the key, so no device lookup happens while the session is closed.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        final Single<VirtualKeyPrivate> selectedVirtualKey = virtualKeyProvider.loadSelected();

        // Fixed order: the rabbit binding is checked first, then the mouse binding.
        List<SynthesisService> dataControllers = Arrays.asList(rabbitDataController, mouseDataController);
        return selectedVirtualKey.flatMap((Function<VirtualKeyPrivate, SingleSource<List<Item>>>) virtualKey -> {
            // The device is looked up, not scanned, so it must already be known to the BLE client,
            // as it is after ConnectVehicleUseCase has found it; otherwise the call fails with
            // KaaSBleException.
            KaasDevice device = bleClient.getKaasDevice(virtualKey.getBluetoothName());
            if (device == null) {
                // Throwing inside the flatMap function is delivered as the Single's error, not
                // thrown to the caller.
                throw new KaaSBleException("No active connection or device not scanned");
            }
            KaasBleConnection connection = device.getKaasBleConnection();
            // Example for a MOUSE key whose mouse binding is an UnsupportedSynthesisService: the
            // rabbit service fails both tests, because its type or the module type does not match,
            // and the mouse service passes the second test and returns its discoverItems Single.
            for(SynthesisService dataController : dataControllers){
                // RABBIT keys need a VehicleDataSynthesisService and MOUSE keys need an
                // UnsupportedSynthesisService. The first controller that matches wins.
                if(dataController instanceof VehicleDataSynthesisService && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) return dataController.discoverItems(connection);
                else if(dataController instanceof UnsupportedSynthesisService && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) return dataController.discoverItems(connection);
            }
            // Reached for RCK, RCK_2 or SAE keys, or when neither binding has the type its module
            // needs.
            return Single.error(new IllegalArgumentException("Implementation not available"));
        });
    }

    @Override
    protected final String getName() {
        return "DiscoverVehicleDataUseCase";
    }
}
