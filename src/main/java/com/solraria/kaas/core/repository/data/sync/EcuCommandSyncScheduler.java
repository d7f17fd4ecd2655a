/*
 * Queues WorkManager jobs that run EcuCommandSyncWorker only while the network is connected. There
 * are two jobs: an immediate run on demand and a repeating run. The constructor must inject the
 * Context before it obtains WorkManager from it. Both jobs use fixed unique names with REPLACE, so
 * each new request cancels whatever is queued under the same name.
 */
package com.solraria.kaas.core.repository.data.sync;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.solraria.kaas.core.repository.di.component.DaggerEcuCommandComponent;
import com.solraria.kaas.logging.Plop;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Schedules the jobs that synchronize the EcuCommands with the backend.
 */
public final class EcuCommandSyncScheduler {
    @Inject Context context;

    WorkManager workManager = null;

    public EcuCommandSyncScheduler(){
        // Injection fills context, which WorkManager.getInstance needs on the next line.
        DaggerEcuCommandComponent.create().inject(this);
        workManager = WorkManager.getInstance(context);
    }

    public final void runNow() {

        Plop.d("Running the Ecu Command Synchronization Up Job");

        Constraints constraints = new Constraints.Builder()
                // The job needs internet connection
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest requestObj =
                new OneTimeWorkRequest.Builder(EcuCommandSyncWorker.class)
                        .addTag("ECU_COMMAND_SYNCHRO_IMMEDIATE")
                        .setConstraints(constraints)
                        .build();

        // Calling runNow while a run is pending or running cancels that run and queues a fresh
        // one.
        workManager.enqueueUniqueWork(
                "ECU_COMMAND_SYNCHRO_IMMEDIATE",
                ExistingWorkPolicy.REPLACE,
                requestObj
        );
    }

    public final void schedulePeriodic() {

        Plop.d("Submitting the Ecu Command Synchronization Up Job");

        Constraints constraints = new Constraints.Builder()
                // The job needs internet connection
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest requestObj =
                new PeriodicWorkRequest.Builder(EcuCommandSyncWorker.class, 24, TimeUnit.HOURS, 3, TimeUnit.HOURS)
                        .setConstraints(constraints)
                        .setInitialDelay(12, TimeUnit.HOURS)
                        .addTag("ECU_COMMAND_PERIODIC_SYNCHRONIZATION")
                        .build();

        // REPLACE restarts the schedule, initial delay included, on every call. The worker cancels
        // this job by its tag.
        workManager.enqueueUniquePeriodicWork(
                "ECU_COMMAND_PERIODIC_SYNCHRONIZATION",
                ExistingPeriodicWorkPolicy.REPLACE,
                requestObj
        );
    }

}
