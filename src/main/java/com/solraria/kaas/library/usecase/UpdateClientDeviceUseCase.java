/*
 * Sends an update of the client device record for a given device id through ClientDeviceRepository
 * and returns the repository's Single. The repository arrives by field injection rather than
 * through the constructor, so UpdateClientDeviceUseCaseMembersInjector has to run on the instance
 * before buildSingle is used.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;

import io.reactivex.Single;

import javax.inject.Inject;

public class UpdateClientDeviceUseCase extends UseCase<Boolean, UpdateClientDeviceUseCase.Params> {

    /**
     * Field-injected rather than passed to the constructor, so it stays null until the members
     * injector runs; buildSingle needs it set.
     */
    @Inject
    ClientDeviceRepository clientDeviceRepository;

    @Inject
    public UpdateClientDeviceUseCase(TaskExecutor taskExecutor,
                     KaasConfig appConfig) {
        super(taskExecutor);

    }

    @Override
    protected final Single buildSingle(Params params) {

        // Only the device id is set on the builder before build().
        UpdateClientDeviceJsonRequest updateClientDeviceJsonRequest = new UpdateClientDeviceJsonRequest.Builder(
                params.deviceId).build();

        // Returns a raw Single whose element type comes from the repository method; params must
        // not be null, since its deviceId is read above.
        return clientDeviceRepository.updateClientDevice(updateClientDeviceJsonRequest);
    }

    @Override
    protected final String getName() {
        return "UpdateClientDevice";
    }

    public static final class Params {

        private final String deviceId;

        public static Params of(String deviceId) {
            return new Params(deviceId);
        }

        private Params(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
