package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps ECU commands in the local cache and uploads them through the REST api. All three sync
 * paths share one flow: send everything in one batch, then fall back to one-by-one sends.
 */
public final class EcuCommandRepositoryImpl implements EcuCommandRepository
{
    private final RestApi restApi;
    private final com.solraria.kaas.core.repository.cache.EcuCommandCache cache;
    private final EcuCommandPrivateDataMapper ecuCommandMapper;

    public EcuCommandRepositoryImpl(RestApi restApi, com.solraria.kaas.core.repository.cache.EcuCommandCache cache, EcuCommandPrivateDataMapper ecuCommandMapper)
    {
        this.restApi = restApi;
        this.cache = cache;
        this.ecuCommandMapper = ecuCommandMapper;
    }

    /**
     * Store ECU commands in the local DB.
     * Syncup a batch with the server. Clean wrong messages on API error.
     * Remove the stored messages once sent.
     *
     * @param ecuCommands ECU commands
     * @return boolean if messages sent successfully
     */
    @Override
    public final Single<Boolean> storeAndSyncEcuCommands(List<com.solraria.kaas.core.EcuCommandPrivate> ecuCommands)
    {
        // The argument is mapped and saved before any request, so a failed upload leaves the
        // commands queued for a later sync.
        return Single.just(ecuCommands)
                /**Transform the ECU send message to ECU save message**/
                .map(ecuCommandMapper::transform)
                /**SAVE the ECU save message in the local DB**/
                .flatMap(ecuSaveMessages -> {
                    // The whole queue is read back, so the batch also carries commands saved by
                    // earlier calls that were never sent.
                    cache.saveEcuCommands(ecuSaveMessages.toArray(new com.solraria.kaas.core.repository.entity.EcuCommand[ecuSaveMessages.size()]));
                    return cache.getEcuCommands();
                })
                /**Sync all saved messages**/
                .flatMap(ecuCommandSaved -> {
                    // An empty queue makes no request; the result is false, not an error.
                    if (ecuCommandSaved.isEmpty()) {
                        return Single.just(false);
                    }
                    // All queued commands go out in one request. The one-by-one path below runs
                    // only when that request fails with an ApiException.
                    return Single.just(ecuCommandSaved)
                            /**Build the message to send**/
                            .map(message -> new EcuCommandJsonRequest.Builder(message).build())
                            /**send the single ECU command || a batch**/
                            .flatMap(restApi::sendEcuCommands)
                            /**Once sent, remove the stored messages from the DB**/
                            .doOnSuccess(aBoolean -> {
                                // Deletes the whole batch that was read back, and only when the
                                // server answers true; on false it stays queued.
                                if (aBoolean) {
                                    EcuCommandRepositoryImpl.this.cache.deleteEcuCommands(ecuCommandSaved.toArray(new com.solraria.kaas.core.repository.entity.EcuCommand[ecuCommandSaved.size()]));
                                }
                            })
                            /**On an API error some of the messages are wrong**/
                            .onErrorResumeNext(throwable -> {
                                // Any other failure, such as a network error, is passed on
                                // unchanged and the queue stays as it was.
                                if (!(throwable instanceof com.solraria.kaas.core.repository.exception.ApiException))
                                    return Single.error(throwable);

                                /**Remove all wrong messages and re-try upload not wrong one**/

                                Plop.w("Some ECU command messages are wrong, cleaning them...");

                                // Example: 3 queued, batch rejected; the single sends give ok,
                                // rejected, ok; the second entry is deleted, clearEcuCommands then
                                // empties the queue and the result is true.
                                return cache.getEcuCommands()
                                        .doOnSuccess(ecuSaveMessages -> Plop.v("Got %d ECU commands to send", ecuSaveMessages.size()))
                                        /**Flat the ECU commands and send every single one of them**/
                                        .flattenAsObservable(ecuSaveMessages -> ecuSaveMessages)
                                        /**Map the ECU command to a message to send**/
                                        .concatMap(ecuCommand -> {
                                            // Each request holds exactly one command; concatMap
                                            // sends them one after another in stored order, so a
                                            // failing entry can be told apart.
                                            EcuCommandJsonRequest command = new EcuCommandJsonRequest.Builder(Arrays.asList(ecuCommand)).build();
                                            // A rejection of this single send deletes only this
                                            // entry and is replaced by true, so the remaining
                                            // entries are still tried; any other failure is
                                            // passed on and the queue stays as it was.
                                            return restApi.sendEcuCommands(command)
                                                    .toObservable()
                                                    .onErrorResumeNext(error -> {
                                                        Plop.w("Got Error for current ECU command: %s", error.getLocalizedMessage());
                                                        if (!(error instanceof com.solraria.kaas.core.repository.exception.ApiException))
                                                            return Observable.error(error);

                                                        /**Remove the 'wrong' message from database**/
                                                        cache.deleteEcuCommand(ecuCommand);
                                                        return Single.just(true).toObservable();
                                                    });
                                        })
                                        .toList()
                                        /**Clear all saved messages for ECU**/
                                        .doOnSuccess(sentEcuCommands -> EcuCommandRepositoryImpl.this.cache.clearEcuCommands())
                                        .map(sentEcuCommands -> true);
                            });
                });
    }

    /**
     * Sync the commands saved in local DB.
     * Syncup a batch with the server. Clean wrong messages on API error.
     * Remove the saved messages if sync OK.
     *
     * @return boolean if messages sent successfully
     */
    @Override
    public final Single<Boolean> syncEcuCommands()
    {
        // Same flow as storeAndSyncEcuCommands but nothing new is saved first; only entries
        // already queued are sent.
        return cache.getEcuCommands()
                .flatMap(ecuCommandSaved -> {
                    if (ecuCommandSaved.isEmpty()) {
                        return Single.just(false);
                    }
                    return Single.just(ecuCommandSaved)
                            /**Build the message to send**/
                            .map(message -> new EcuCommandJsonRequest.Builder(message).build())
                            /**send the single ECU command || a batch**/
                            .flatMap(restApi::sendEcuCommands)
                            /**If messages sent successfully remove them from the DB**/
                            .doOnSuccess(aBoolean -> {
                                // Entries are removed only when the server answers true; on false
                                // they stay queued and the method returns false.
                                if (aBoolean) {
                                    // Deletes exactly the list that was sent, so commands queued
                                    // while the request ran are kept.
                                    EcuCommandRepositoryImpl.this.cache.deleteEcuCommands(ecuCommandSaved.toArray(new com.solraria.kaas.core.repository.entity.EcuCommand[ecuCommandSaved.size()]));
                                }
                            })
                            /**On an API error some of the messages are wrong**/
                            .onErrorResumeNext(throwable -> {
                                // Only an ApiException starts the one-by-one cleanup; any other
                                // error reaches the subscriber and the queue is untouched.
                                if (!(throwable instanceof com.solraria.kaas.core.repository.exception.ApiException))
                                    return Single.error(throwable);

                                /**Remove all wrong messages and re-try upload not wrong one**/

                                Plop.w("Some ECU command messages are wrong, cleaning them...");

                                // Once this fallback completes, every entry has been sent or
                                // deleted, the queue is cleared and the result is always true.
                                return cache.getEcuCommands()
                                        .doOnSuccess(ecuSaveMessages -> Plop.v("Got %d ECU commands to send", ecuSaveMessages.size()))
                                        /**Flat the ECU commands and send every single one of them**/
                                        .flattenAsObservable(ecuSaveMessages -> ecuSaveMessages)
                                        /**Map the ECU command to a message to send**/
                                        .concatMap(ecuCommand -> {
                                            EcuCommandJsonRequest command = new EcuCommandJsonRequest.Builder(Arrays.asList(ecuCommand)).build();
                                            return restApi.sendEcuCommands(command)
                                                    .toObservable()
                                                    .onErrorResumeNext(error -> {
                                                        Plop.w("Got Error for current ECU command: %s", error.getLocalizedMessage());
                                                        if (!(error instanceof com.solraria.kaas.core.repository.exception.ApiException))
                                                            return Observable.error(error);

                                                        /**Remove the 'wrong' message from database**/
                                                        cache.deleteEcuCommand(ecuCommand);
                                                        return Single.just(true).toObservable();
                                                    });
                                        })
                                        .toList()
                                        /**Clear all saved messages for ECU**/
                                        .doOnSuccess(sentEcuCommands -> EcuCommandRepositoryImpl.this.cache.clearEcuCommands())
                                        .map(sentEcuCommands -> true);
                            });
                });
    }

    /**
     * Return all Saved Ecu Command that has not been sync up with the KeyCore Server.
     *
     * @return List of saved Ecu Commands
     */
    @Override
    public final Single<List<com.solraria.kaas.core.repository.entity.EcuCommand>> getEcuCommands()
    {
        // Reads the local queue only; no request is made.
        return cache.getEcuCommands();
    }

    /**
     * Sync the commands saved in local DB.
     * Syncup a batch with the server. Clean wrong messages on API error.
     * Remove the saved messages if sync OK.
     */
    @Override
    public final void syncEcuCommandsInBackground()
    {
        // Fire-and-forget form of syncEcuCommands. The Disposable is not kept, so the upload
        // cannot be cancelled and its outcome reaches only the log.
        cache.getEcuCommands()
                .flatMap(ecuCommandSaved -> {
                    if (ecuCommandSaved.isEmpty()) {
                        return Single.just(false);
                    }
                    return Single.just(ecuCommandSaved)
                            /**Build the message to send**/
                            .map(message -> new EcuCommandJsonRequest.Builder(message).build())
                            /**send the single ECU command || a batch**/
                            .flatMap(restApi::sendEcuCommands)
                            /**If messages sent successfully remove them from the DB**/
                            .doOnSuccess(aBoolean -> {
                                // A false answer keeps the entries queued for the next sync.
                                if (aBoolean) {
                                    EcuCommandRepositoryImpl.this.cache.deleteEcuCommands(ecuCommandSaved.toArray(new com.solraria.kaas.core.repository.entity.EcuCommand[ecuCommandSaved.size()]));
                                }
                            })
                            /**On an API error some of the messages are wrong**/
                            .onErrorResumeNext(throwable -> {
                                // Errors other than ApiException skip the cleanup and end in the
                                // error consumer below.
                                if (!(throwable instanceof com.solraria.kaas.core.repository.exception.ApiException))
                                    return Single.error(throwable);

                                /**Remove all wrong messages and re-try upload not wrong one**/

                                Plop.w("Some ECU command messages are wrong, cleaning them...");

                                // Each rejected entry is deleted on its own, then the whole queue
                                // is cleared.
                                return cache.getEcuCommands()
                                        .doOnSuccess(ecuSaveMessages -> Plop.v("Got %d ECU commands to send", ecuSaveMessages.size()))
                                        /**Flat the ECU commands and send every single one of them**/
                                        .flattenAsObservable(ecuSaveMessages -> ecuSaveMessages)
                                        /**Map the ECU command to a message to send**/
                                        .concatMap(ecuCommand -> {
                                            EcuCommandJsonRequest command = new EcuCommandJsonRequest.Builder(Arrays.asList(ecuCommand)).build();
                                            return restApi.sendEcuCommands(command)
                                                    .toObservable()
                                                    .onErrorResumeNext(error -> {
                                                        Plop.w("Got Error for current ECU command: %s", error.getLocalizedMessage());
                                                        if (!(error instanceof com.solraria.kaas.core.repository.exception.ApiException))
                                                            return Observable.error(error);

                                                        /**Remove the 'wrong' message from database**/
                                                        cache.deleteEcuCommand(ecuCommand);
                                                        return Single.just(true).toObservable();
                                                    });
                                        })
                                        .toList()
                                        /**Clear all saved messages for ECU**/
                                        .doOnSuccess(sentEcuCommands -> EcuCommandRepositoryImpl.this.cache.clearEcuCommands())
                                        .map(sentEcuCommands -> true);
                            });
                })
                .subscribe(
                        aBoolean -> {
                            Plop.e("EcuCommandSynchronization Done. All EcuCommand from teh local database has been synchup with KeyCore server.");
                        },
                        throwable -> {
                            // Without this error consumer, RxJava would send the failure to its
                            // global error handler; here it is only logged.
                            Plop.e(throwable, "Error while Synchronizing EcuCommand. SyncUpEcuCommand Failed.");
                        }
                );
    }

    /**
     * Remove all the ECU commands saved in the local DB, sent or not.
     */
    @Override
    public final void clearAll()
    {
        cache.clearEcuCommands();
    }
}
