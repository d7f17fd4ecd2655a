package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.internal.DeviceStore;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.session.SessionManager;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.reactivestreams.Publisher;

/**
 * Streams synthesis updates from the vehicle data controller that matches the module type of the
 * selected key's shared device.
 */
public class VehicleDataChangedCommand extends BaseCommand<Object, VehicleDataChangedCommand.Params> {
    private final SessionManager sessionManager;
    private final KaasBleClient bleClient;
    private final DeviceStore deviceStore;
    private final VehicleDataController rabbitDataController;
    private final VehicleDataController mouseDataController;

    @Inject
    VehicleDataChangedCommand(TaskExecutor taskExecutor,
                KaasConfig appConfig,
                SessionManager sessionManager,
                KaasBleClient bleClient,
                DeviceStore deviceStore,
                @Named("RabbitVehicleDataController") VehicleDataController rabbitDataController,
                @Named("MouseVehicleDataController") VehicleDataController mouseDataController) {
        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.bleClient = bleClient;
        this.deviceStore = deviceStore;
        this.rabbitDataController = rabbitDataController;
        this.mouseDataController = mouseDataController;
    }

    /**
     * The session check runs when this method is called, not on subscription, so a session closed
     * between the call and subscribing is not caught here.
     */
    @Override
    public final Flowable flowableCall(Params params) {
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        final SynthesisChangedRequest synthesisChangedRequest = params.request;
        // The list order decides which controller is tried first; the instanceof checks below let
        // at most one match a given module type.
        final List<VehicleDataController> detections = Arrays.asList(
                rabbitDataController, mouseDataController);

        // The selected key is a single value, so the flatMap yields exactly one inner stream: the
        // chosen controller's synthesis updates.
        return deviceStore.selectedVirtualKey().toFlowable()
                .flatMap((Function<VirtualKeyPrivate, Publisher<?>>) vkp -> {
                    KaasDevice device = bleClient.getKaasDevice(vkp.getBluetoothName());
                    final KaasBleConnection connection = device.getKaasBleConnection();
                    // pick the controller matching the module type of the shared device
                    for (VehicleDataController dataController : detections) {

                        // A controller is used only if its class fits the module type; the binding
                        // name alone is not enough.
                        if (dataController instanceof RabbitVehicleDataController
                                && vkp.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                            return dataController.observeSynthesis(connection, synthesisChangedRequest);
                        } else if (dataController instanceof MouseVehicleDataController
                                && vkp.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                            return dataController.observeSynthesis(connection, synthesisChangedRequest);
                        }
                    }
                    // Reached when the module type is neither RABBIT nor MOUSE, or when the
                    // injected controller is not of the class that type requires.
                    return Flowable.error(new IllegalArgumentException("Implementation not available"));
                });
    }

    @Override
    protected final String commandName() {
        return "VehicleDataChanged";
    }

    /**
     * Carries the request handed unchanged to observeSynthesis; built only through of().
     */
    public static final class Params {
        private final SynthesisChangedRequest request;

        private Params(SynthesisChangedRequest request) {
            this.request = request;
        }

        public static Params of(SynthesisChangedRequest synthesisRequest) {
            return new Params(synthesisRequest);
        }

        @Override
        public final String toString() {
            return "Params{"
                    + "synthesisChangedRequest=" + request
                    + '}';
        }
    }
}
