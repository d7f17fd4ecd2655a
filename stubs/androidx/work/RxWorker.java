/*
 * Stand-in for androidx.work.RxWorker of androidx.work:work-rxjava2, which no registry reachable
 * here serves. It runs the Single of createWork() on the Worker's background thread and returns
 * its Result to WorkManager.
 */
package androidx.work;

import android.content.Context;

import io.reactivex.Single;

public abstract class RxWorker extends Worker {

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Single<ListenableWorker.Result> createWork();

    @Override
    public ListenableWorker.Result doWork() {
        return createWork().blockingGet();
    }
}
