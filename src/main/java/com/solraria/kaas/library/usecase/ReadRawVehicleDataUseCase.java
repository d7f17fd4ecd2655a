/*
 * Reads one synthesis response from the vehicle paired with the selected virtual key over
 * Bluetooth. The selected key is loaded and passed through BleConnectionCheck.requireConnected.
 * Its Bluetooth name is then used to find the scanned device and its connection. One of two
 * injected SynthesisService instances is chosen from the key's shared-device module type, and its
 * synthesize Single is returned; Params carries the request unchanged.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.connection.ble.BleConnectionCheck;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ReadRawVehicleDataUseCase extends UseCase<SynthesisResponse, ReadRawVehicleDataUseCase.Params> {
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeyLoader selectedVirtualKeyLoader;
    private final SynthesisService rabbitDataController;
    private final SynthesisService mouseDataController;

    @Inject
    public ReadRawVehicleDataUseCase(
            TaskExecutor taskExecutor,
            KaasConfig appConfig,
            KaasBleClient bleClient,
            SelectedVirtualKeyLoader selectedVirtualKeyLoader,
            @Named("RabbitVehicleDataController") SynthesisService rabbitDataController,
            @Named("MouseVehicleDataController") SynthesisService mouseDataController) {
        super(taskExecutor);

        this.bleClient = bleClient;
        this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
        this.rabbitDataController = rabbitDataController;
        this.mouseDataController = mouseDataController;

    }

    @Override
    public final Single buildSingle(Params params) {
        final SynthesisRequest synthesisRequest = params.request;
        // Rebuilt on every call; the list order, rabbit first, decides which controller wins if
        // both have the class that the module type asks for.
        final List<SynthesisService> dataControllers = Arrays.asList(
                rabbitDataController, mouseDataController);
        // The key goes through BleConnectionCheck.requireConnected first, so the device lookup
        // below sees the outcome of that step.
        return selectedVirtualKeyLoader.loadSelected()
                .flatMap(BleConnectionCheck.requireConnected(bleClient))
                .flatMap((Function<VirtualKeyPrivate, SingleSource<?>>) virtualKey -> {
                    // Runs inside flatMap, so the device is looked up at subscription time, once
                    // the key has loaded, not when buildSingle is called.
                    KaasDevice device = bleClient.getKaasDevice(virtualKey.getBluetoothName());

                    // Thrown inside the flatMap function, so RxJava delivers this KaaSBleException
                    // to the subscriber as onError rather than letting it escape.
                    if (device == null) {
                        throw new KaaSBleException("No active connection or device not scanned");
                    }

                    final KaasBleConnection connection = device.getKaasBleConnection();
                    // pick the controller matching the module type of the shared device
                    for (SynthesisService dataController : dataControllers) {
                        // Selection goes by the controller's runtime class together with the
                        // module type, not by the field it came from: a RABBIT key takes the first
                        // VehicleDataSynthesisService in the list, and a MOUSE key takes the first
                        // UnsupportedSynthesisService.
                        if (dataController instanceof VehicleDataSynthesisService
                                && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                            return dataController.synthesize(connection, synthesisRequest);
                        } else if (dataController instanceof UnsupportedSynthesisService
                                && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                            return dataController.synthesize(connection, synthesisRequest);
                        }
                    }
                    // Reached when the module type is neither RABBIT nor MOUSE, or when no
                    // injected controller has the class that the type needs.
                    return Single.error(new IllegalArgumentException("Implementation not available"));
                });
    }

    @Override
    protected final String getName() {
        return "ReadVehicleData";
    }

    /**
     * Built only through of(); the request reaches synthesize as is, and toString includes it.
     */
    public static final class Params {

        private final SynthesisRequest request;

        private Params(SynthesisRequest request) {
            this.request = request;
        }

        public static ReadRawVehicleDataUseCase.Params of(SynthesisRequest synthesisRequest) {
            return new ReadRawVehicleDataUseCase.Params(synthesisRequest);
        }

        @Override
        public final String toString() {
            return "Params{"
                    + "synthesisRequest=" + request
                    + '}';
        }
    }
}
