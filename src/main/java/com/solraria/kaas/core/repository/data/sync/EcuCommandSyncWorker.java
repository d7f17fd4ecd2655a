/*
 * Runs one EcuCommand upload pass as a WorkManager job. It loads every stored command, then
 * chooses a path based on whether any exist and whether KeyCoreRepository reports an open session.
 * It either uploads the commands, succeeds without work, or cancels the periodic job.
 */
package com.solraria.kaas.core.repository.data.sync;

import android.content.Context;

import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.core.KeyCoreRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;

import javax.inject.Inject;

public class EcuCommandSyncWorker extends RxWorker {

    @Inject
    RestApi restApi;

    private EcuCommandRepository repository;

    public EcuCommandSyncWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        // Both dependencies are taken from the RepositoryFactory singleton in the constructor.
        restApi = RepositoryFactory.INSTANCE.getRestApi();
        repository = RepositoryFactory.INSTANCE.getEcuCommandRepository();
    }

    @Override
    public Single<Result> createWork() {
        // The session state is read once, before the commands load, and selects the branch below.
        Boolean sessionOpen = KeyCoreRepository.isSessionOpen(getApplicationContext());
        return repository.getAll().flatMap(ecuCommandList -> {
            if (ecuCommandList != null && !ecuCommandList.isEmpty()) {
                if (sessionOpen) {
                    Plop.i(" syncUpEcuCommands KeyCore and Ecu");
                    // The session is checked again after loading, so if it closed in between, the
                    // run ends as success without uploading.
                    if (!KeyCoreRepository.isSessionOpen(getApplicationContext())) {
                        return Single.just(Result.success());
                    }

                    // The client is pointed at the session's URL and credentials before each
                    // upload.
                    restApi.baseUrl(KeyCoreRepository.getUrl(getApplicationContext()));
                    restApi.setAuthentication(KeyCoreRepository.getApiKey(getApplicationContext()),
                        KeyCoreRepository.getSecretKey(getApplicationContext()));

                    return repository.syncUpEcuCommands().map(aBoolean -> {
                        if (aBoolean) {
                            return Result.success();
                        }

                        // retry tells WorkManager to run this job again later.
                        return Result.retry();
                    });
                }
                else {
                    Plop.i(" syncUpEcuCommands NoKeyCore and Ecu");
                    return Single.just(Result.success());
                }
            }
            else if (sessionOpen) {
                Plop.i(" syncUpEcuCommands KeyCore and NoEcu case");
                return Single.just(Result.success());
            }
            else {
                Plop.i(" syncUpEcuCommands NoKeyCore and NoEcu");
                // With no commands and no session, a new scheduler is built only to reach
                // WorkManager and cancel the periodic job. The result is still success.
                EcuCommandSyncScheduler ecuCommandScheduler = new EcuCommandSyncScheduler();
                Plop.d("Removing the Ecu Command Synchronization Up Periodic Job");
                ecuCommandScheduler.workManager.cancelAllWorkByTag("ECU_COMMAND_PERIODIC_SYNCHRONIZATION");
            }

            return Single.just(Result.success());
        });
    }
}
