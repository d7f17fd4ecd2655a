/*
 * Ends a session in one Single: it first disconnects the vehicle through DisconnectDeviceUseCase,
 * then empties the key, ECU message and ECU command repositories, resets the security controller
 * and wipes the session and app configuration stores. A failed disconnect is swallowed so the
 * cleanup still runs, and a completed run always emits true.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.preferences.AppConfigStore;
import com.solraria.kaas.library.preferences.SessionPrefsStore;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * This use-case implementation closes the session: it disconnects the vehicle and clears the
 * repositories, the security state and the stored preferences.
 */
public class CloseSessionUseCase extends UseCase<Boolean, Object> {

    private final SecurityController securityController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final SessionPrefsStore sessionStore;
    private final AppConfigStore appConfigStore;
    private final EcuMessageRepository ecuMessageRepository;
    private final EcuCommandRepository ecuCommandRepository;
    private final DisconnectDeviceUseCase disconnectVehicleAction;

    @Inject
    public CloseSessionUseCase(TaskExecutor taskExecutor,
                              KaasConfig config,
                              SecurityController securityController,
                              VirtualKeyRepository virtualKeyRepository,
                              SessionPrefsStore sessionPrefsStore,
                              AppConfigStore appConfigStore,
                              EcuMessageRepository ecuMessageRepository,
                              EcuCommandRepository ecuCommandRepository,
                              DisconnectDeviceUseCase disconnectVehicleAction) {
        super(taskExecutor);
        this.securityController = securityController;
        this.virtualKeyRepository = virtualKeyRepository;
        this.sessionStore = sessionPrefsStore;
        this.appConfigStore = appConfigStore;
        this.ecuMessageRepository = ecuMessageRepository;
        this.ecuCommandRepository = ecuCommandRepository;
        this.disconnectVehicleAction = disconnectVehicleAction;
    }

    @Override
    protected final Single<Boolean> buildUseCaseSingle(Object requestDetail) {
        // The disconnect Single is built directly and chained, so cleanup waits for it to finish;
        // onErrorResumeNext turns any disconnect failure into true instead of skipping the steps
        // below.
        return disconnectVehicleAction.buildUseCaseSingle(null).onErrorResumeNext(Single.just(true))
                    .flatMap(v -> {
                        // The steps run in this order on one thread; if one throws, the rest are
                        // skipped and the Single fails with that exception.
                        virtualKeyRepository.evictAll();
                        ecuMessageRepository.evictAll();
                        ecuCommandRepository.evictAll();
                        securityController.reset();
                        sessionStore.clear();
                        // Clearing the app configuration drops the stored API and secret keys, so
                        // later getConfig calls return their defaults.
                        appConfigStore.clear();
                        return Single.just(true);
                    });
    }

    @Override
    protected final String getName() {
        return "CloseSession";
    }
}
