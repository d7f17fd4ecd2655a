package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.EcuMessageStore;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.net.RestApi;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * A Repository Object to get ECU message from the KeyCore server
 * and keep it indexed in the terminal local database
 *
 * @see EcuMessageRepositoryProvider#getRemoteEcuMessageRepository()
 */
public final class RemoteEcuMessageRepository implements EcuMessageRepository
{
    /**
     * rest api to communicate with the server
     */
    private final RestApi restApi;

    /**
     * An object access to the local database ECU message
     */
    private final EcuMessageStore messageCache;

    /**
     * A Remote ECU message repository object
     *
     * @param restApi      rest api to communicate with the server
     * @param messageCache an object access to the local database ECU message
     */
    public RemoteEcuMessageRepository(RestApi restApi, EcuMessageStore messageCache)
    {
        this.restApi = restApi;
        this.messageCache = messageCache;
    }

    @Override
    public final Flowable<List<EcuMessageEntity>> getEcuMessages()
    {
        // Only the vehicle and name lookups are supported here. This one throws when called, not
        // when subscribed.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    /**
     * Get all the ECU used by the vehicle from the online server.
     * Merge any change into the local database.
     *
     * @param vehicleId the vehicle identifier
     * @return an observable {@link Flowable} of all Ecu message for the vehicle Id
     */


    @Override
    public final Flowable<List<EcuMessageEntity>> getEcuMessages(String vehicleId)
    {
        // The server list and a one-shot local snapshot are fetched together. If either fails, zip
        // fails and the cache is not touched.
        return Single.zip(
                restApi.getEcuMessages(vehicleId),
                messageCache.getAllBy(vehicleId).firstOrError(),
                (allEcus, localEcus) -> {

                    List<EcuMessageEntity> deletedEcus = new ArrayList<>();
                    // Collects local entries whose id is missing from the server list. This takes
                    // n × m comparisons, for example 50 local × 40 remote = 2000.
                    for (EcuMessageEntity localEcu : localEcus) {
                        boolean found = false;
                        for (EcuMessageEntity remoteEcu : allEcus) {
                            if (remoteEcu.getId() == localEcu.getId()) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            deletedEcus.add(localEcu);
                    }
                    // Nothing is written when every local id is still present on the server.
                    if (!deletedEcus.isEmpty())
                        messageCache.remove(deletedEcus.toArray(new EcuMessageEntity[0]));

                    if (allEcus != null)
                        messageCache.store(allEcus.toArray(new EcuMessageEntity[0]));

                    // The server list itself is not emitted. flatMap swaps it for the database
                    // stream, so later cache changes reach subscribers, and ReplayingShare shares
                    // one upstream and replays the last list to late subscribers.
                    return allEcus;
                })
                .toFlowable()
                /**Let the database notify the listener**/
                .flatMap(ecuMessages -> messageCache.getAllBy(vehicleId))
                /**Share the result of the flow to avoid multiple response**/
                .compose(ReplayingShare.instance());
    }

    /**
     * Get all the ECU messages of the given shared devices
     *
     * @param sharedDeviceIds the shared device ids
     * @return an observable Single of matching ECU message from the server
     */
    @Override
    public final Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds)
    {
        // Same merge as the vehicle lookup, but checked against the whole local table and returned
        // once, without the database stream.
        return Single.zip(restApi.getEcuMessages(sharedDeviceIds),
                messageCache.getAll().firstOrError(),
                (allEcus, localEcus) -> {

                    List<EcuMessageEntity> deletedEcus = new ArrayList<>();
                    for (EcuMessageEntity localEcu : localEcus) {
                        boolean found = false;
                        for (EcuMessageEntity remoteEcu : allEcus) {
                            if (remoteEcu.getId() == localEcu.getId()) {
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            deletedEcus.add(localEcu);
                    }
                    if (!deletedEcus.isEmpty())
                        messageCache.remove(deletedEcus.toArray(new EcuMessageEntity[0]));

                    if (allEcus != null)
                        messageCache.store(allEcus.toArray(new EcuMessageEntity[0]));

                    return allEcus;
                });
    }

    @Override
    public final void clearEcuMessages()
    {
        // Clearing is only offered by the local repository; this throws as soon as it is called.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
