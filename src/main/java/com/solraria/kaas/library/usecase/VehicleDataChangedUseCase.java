/*
 * Streams synthesis changes from the vehicle paired with the selected virtual key while the SDK
 * session is open. The key is loaded once and turned into a Flowable. Its Bluetooth name is used
 * to find the device and its connection. Then one of two injected SynthesisService instances,
 * chosen by the key's shared-device module type, supplies the stream from observeSynthesisChanges,
 * and Params carries the change request to it unchanged.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.manager.SessionManager;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.reactivestreams.Publisher;

/**
 * buildFlowable returns a raw Flowable because the flatMap function is cast to produce
 * Publisher<?>, so subscribers get whatever the chosen controller emits.
 */
public class VehicleDataChangedUseCase extends UseCase<SynthesisResponse, VehicleDataChangedUseCase.Params> {
    private final SessionManager sessionManager;
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeyLoader selectedVirtualKeyLoader;
    private final SynthesisService rabbitDataController;
    private final SynthesisService mouseDataController;

    @Inject
    public VehicleDataChangedUseCase(TaskExecutor taskExecutor,
                KaasConfig appConfig,
                SessionManager sessionManager,
                KaasBleClient bleClient,
                SelectedVirtualKeyLoader selectedVirtualKeyLoader,
                @Named("RabbitVehicleDataController") SynthesisService rabbitDataController,
                @Named("MouseVehicleDataController") SynthesisService mouseDataController) {
        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.bleClient = bleClient;
        this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
        this.rabbitDataController = rabbitDataController;
        this.mouseDataController = mouseDataController;
    }

    @Override
    public final Flowable buildFlowable(Params params) {
        // Checked once, when the Flowable is built; a closed session gives a stream that fails at
        // once with SessionClosedException instead of a thrown exception.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        final SynthesisChangedRequest synthesisChangedRequest = params.request;
        // Built per call; the order, rabbit first, decides which controller wins if both have the
        // class that the module type needs.
        final List<SynthesisService> dataControllers = Arrays.asList(
                rabbitDataController, mouseDataController);

        // toFlowable turns the single key into a one-item stream, so flatMap subscribes to exactly
        // one controller stream, and the result lasts as long as that stream does; an error from
        // loadSelected ends it before any lookup.
        return selectedVirtualKeyLoader.loadSelected().toFlowable()
                .flatMap((Function<VirtualKeyPrivate, Publisher<?>>) virtualKey -> {
                    // Looked up by the key's Bluetooth name when the key arrives, at subscription
                    // time, not when buildFlowable runs.
                    KaasDevice device = bleClient.getKaasDevice(virtualKey.getBluetoothName());
                    final KaasBleConnection connection = device.getKaasBleConnection();
                    // pick the controller matching the module type of the shared device
                    for (SynthesisService dataController : dataControllers) {

                        // Matching uses the controller's runtime class together with the module
                        // type: RABBIT needs a VehicleDataSynthesisService and MOUSE an
                        // UnsupportedSynthesisService, whichever field the controller came from.
                        if (dataController instanceof VehicleDataSynthesisService
                                && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                            return dataController.observeSynthesisChanges(connection, synthesisChangedRequest);
                        } else if (dataController instanceof UnsupportedSynthesisService
                                && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                            return dataController.observeSynthesisChanges(connection, synthesisChangedRequest);
                        }
                    }
                    // Reached for any other module type, or when no injected controller has the
                    // class that the type needs; the error ends the stream.
                    return Flowable.error(new IllegalArgumentException("Implementation not available"));
                });
    }

    @Override
    protected final String getName() {
        return "VehicleDataChanged";
    }

    /**
     * Carries the request handed unchanged to observeSynthesisChanges; built only through of().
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
