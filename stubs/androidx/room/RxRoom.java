/*
 * Stand-in for androidx.room.RxRoom of androidx.room:room-rxjava2, which no registry reachable
 * here serves. Only createFlowable, the one member the SDK's DAOs call, is given: a Flowable that
 * runs the query on subscription and again each time one of the tables is invalidated.
 */
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {

    private static final Object NOTHING = new Object();

    /**
     * Emits the query result on subscription and after every change of one of tableNames. The
     * query runs on the database's query executor (transaction executor when inTransaction); a
     * null result is skipped. The invalidation observer is removed on cancel.
     */
    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
                                                 final String[] tableNames, final Callable<T> callable) {
        final Scheduler scheduler = Schedulers.from(
                inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor());
        return Flowable.create(emitter -> {
                    final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            emitter.onNext(NOTHING);
                        }
                    };
                    database.getInvalidationTracker().addObserver(observer);
                    emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
                    emitter.onNext(NOTHING);
                }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(signal -> Maybe.fromCallable(callable));
    }
}
