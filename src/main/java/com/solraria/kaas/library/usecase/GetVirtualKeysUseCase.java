/*
 * Loads the currently selected key, fetches all keys, calls the ECU message repository with their
 * distinct shared device ids, verifies each key and converts the verified list to the public type.
 * The selected key is loaded twice. The first load records its bluetooth name in a field, and the
 * second runs after verification, where a VirtualKeyException makes the code disconnect the device
 * with the recorded name. The chain emits one list, or fails when any single key fails
 * verification.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Fetches all Virtual Keys from the backend and verifies their signatures.
 */
public class GetVirtualKeysUseCase
        extends UseCase<List<VirtualKey>, Object> {

    private final SecurityController securityController;
    private final com.solraria.kaas.library.preferences.SessionPrefsStore preferences;
    private final com.solraria.kaas.library.mapper.VirtualKeyConverter converter;
    private final VirtualKeyRepository repository;
    private final EcuMessageRepository ecuMessageRepository;
    private final com.solraria.kaas.library.internal.SelectedVirtualKeyLoader selectedVirtualKeyLoader;
    private final KaasBleClient bleClient;

    /**
     * Kept across calls of createFlowable and overwritten only when a loaded key has a bluetooth
     * name, so a later load without one leaves the earlier key in place.
     */
    private VirtualKeyPrivate selectedVirtualKey;

    @Inject
    public GetVirtualKeysUseCase(final com.solraria.kaas.library.executor.TaskExecutor taskExecutor,
                                 final KaasConfig kaasConfig,
                                 final SecurityController securityController,
                                 final com.solraria.kaas.library.preferences.SessionPrefsStore preferences,
                                 final com.solraria.kaas.library.mapper.VirtualKeyConverter converter,
                                 final VirtualKeyRepository repository,
                                 final EcuMessageRepository ecuMessageRepository,
                                 final CloseSessionUseCase closeSession,
                                 final com.solraria.kaas.library.internal.SelectedVirtualKeyLoader selectedVirtualKeyLoader,
                                 final KaasBleClient bleClient) {
        super(taskExecutor, closeSession);
        this.securityController = securityController;
        this.preferences = preferences;
        this.converter = converter;
        this.repository = repository;
        this.ecuMessageRepository = ecuMessageRepository;
        this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<List<VirtualKey>> createFlowable(Object unused) {

        // Read once while the Flowable is built; a closed session becomes an error signal instead
        // of a thrown exception.
        if (!preferences.getBoolean(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // A failed first load is replaced by an empty VirtualKeyPrivate so the key fetch still
        // runs. Further down, each key goes through VerifyVirtualKeySignature, and one failure
        // fails the whole list. flatMap gives no guaranteed order when verifications finish
        // asynchronously.
        return selectedVirtualKeyLoader.loadSelected()
                .onErrorResumeNext(e -> Single.just(new VirtualKeyPrivate()))
                .flatMap(value -> {
                    // Cache currently active VirtualKey
                    if (value.getBluetoothName() != null) {
                        selectedVirtualKey = value;
                    }

                    // Only the first emission of the repository stream is used; an empty stream
                    // ends in an error.
                    return repository.getVirtualKeys().firstOrError();
                })
                .flatMap(keys -> {
                    // collect the distinct, non-empty SharedDeviceIds
                    final List<String> sharedDeviceIds = new ArrayList<>();
                    for (final VirtualKeyPrivate key : keys) {
                        // Removes duplicates and skips null or empty ids: keys with ids "A", "A",
                        // null, "" and "B" give ["A", "B"]. contains runs first but accepts null,
                        // so this order of tests throws nothing.
                        if (!sharedDeviceIds.contains(key.getSharedDeviceId())
                                && key.getSharedDeviceId() != null
                                && key.getSharedDeviceId().length() != 0) {
                            sharedDeviceIds.add(key.getSharedDeviceId());
                        }
                    }

                    // With no usable ids the ECU call is skipped. Otherwise its result is dropped
                    // and the keys pass on unchanged, but an error from that call fails the whole
                    // chain.
                    if (sharedDeviceIds.size() == 0) {
                        return Single.just(keys);
                    } else {
                        return ecuMessageRepository.getEcuMessages(sharedDeviceIds)
                                .map(ecuMessages -> keys);
                    }
                })
                .flattenAsFlowable(list -> list)
                .flatMap(new VerifyVirtualKeySignature(preferences, securityController))
                .toList()
                .flatMap(list -> selectedVirtualKeyLoader.loadSelected()
                        .map(u -> list)
                        .onErrorResumeNext(throwable -> {
                            // Errors from the second load never fail the result: the verified list
                            // is returned in every case, and only a VirtualKeyException leads to a
                            // disconnect.
                            if (throwable instanceof VirtualKeyException) {
                                Plop.w("Virtual key selected is no more available.");
                                if (selectedVirtualKey != null && selectedVirtualKey.getBluetoothName() != null) {
                                    // Uses the name recorded by the first load, because the
                                    // selected key can no longer be loaded. No disconnect happens
                                    // when the client knows no device under that name.
                                    final KaasDevice kaasDevice = bleClient.getKaasDevice(selectedVirtualKey.getBluetoothName());
                                    if (kaasDevice != null) {
                                        Plop.w("KaaS SDK will be disconnected from KaaS Device as the selected key is no more available.");
                                        kaasDevice.disconnect();
                                    }
                                }
                            }
                            return Single.just(list);
                        })
                )
                .map(converter::toVirtualKeys)
                .toFlowable();
    }

    @Override
    protected final String getName() {
        return "GetVirtualKeys";
    }

}
