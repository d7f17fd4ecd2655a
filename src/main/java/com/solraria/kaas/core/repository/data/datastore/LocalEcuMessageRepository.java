package com.solraria.kaas.core.repository.data.datastore;

import com.solraria.kaas.core.repository.cache.EcuMessageStore;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Ecu Message Repository reading the ECU messages from the local database only.
 *
 * @see EcuMessageRepositoryProvider#getLocalEcuMessageRepository()
 */
final class LocalEcuMessageRepository implements EcuMessageRepository
{
    /**
     * ECU message database
     */
    private final EcuMessageStore messageCache;

    /**
     * Local ECU message repository constructor
     *
     * @param messageCache a class use to access the ECU message database and save Ecu message
     */
    LocalEcuMessageRepository(EcuMessageStore messageCache)
    {
        // Only the database is used; this repository never makes a server request.
        this.messageCache = messageCache;
    }

    /**
     * Returns ECU message observable object from the database
     *
     * @return a {@link Flowable} object of ECU list from the database
     */
    @Override
    public final Flowable<List<EcuMessageEntity>> getEcuMessages()
    {
        return messageCache.getAll();
    }

    /**
     * Returns ECU message observable object from the database
     *
     * @param vehicleId the vehicle identifier
     * @return a {@link Flowable} object of ECU list from the database
     */
    @Override
    public final Flowable<List<EcuMessageEntity>> getEcuMessages(String vehicleId)
    {
        return messageCache.getAllBy(vehicleId);
    }

    /**
     * Returns the ECU messages of the database whose shared device id is one of those given.
     *
     * @param sharedDeviceIds the shared device ids
     * @return a {@link Single} object of ECU list from the database
     */
    @Override
    public final Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds)
    {
        // firstOrError takes the first emission of the database stream and fails with
        // NoSuchElementException if that stream completes without one.
        return messageCache.getAll().firstOrError()
            .map(ecuMessages -> {
                List<EcuMessageEntity> requested = new ArrayList<>();
                for (EcuMessageEntity ecuMessage : ecuMessages) {
                    if (sharedDeviceIds.contains(ecuMessage.getSharedDeviceId())) {
                        requested.add(ecuMessage);
                    }
                }
                return requested;
            });
    }

    /**
     * Remove All Ecu message from the database
     */
    @Override
    public final void clearEcuMessages()
    {
        messageCache.clear();
    }
}
