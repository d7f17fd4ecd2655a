/*
 * Selects a virtual key given either as an object or as an id. When a different key is stored as
 * selected, it first runs the disconnect use case. It then loads the key from the repository,
 * requires a bluetooth name and a shared device id, stores the key's id as the selected one and
 * returns it converted to the public type. Disconnect failures are ignored, while loading and
 * consistency failures reach the subscriber.
 */
package com.solraria.kaas.library.usecase;

import android.text.TextUtils;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;

import io.reactivex.Single;

import javax.inject.Inject;

public class SelectVirtualKeyUseCase extends UseCase {

    private final com.solraria.kaas.library.preferences.SessionPrefsStore preferences;
    private final VirtualKeyRepository repository;
    private final com.solraria.kaas.library.mapper.VirtualKeyConverter converter;
    private final DisconnectDeviceUseCase disconnectDevice;

    @Inject
    public SelectVirtualKeyUseCase(final com.solraria.kaas.library.executor.TaskExecutor taskExecutor,
                                   final KaasConfig kaasConfig,
                                   final com.solraria.kaas.library.preferences.SessionPrefsStore preferences,
                                   final com.solraria.kaas.library.mapper.VirtualKeyConverter converter,
                                   final VirtualKeyRepository repository,
                                   final DisconnectDeviceUseCase disconnectDevice) {
        super(taskExecutor);
        this.preferences = preferences;
        this.repository = repository;
        this.converter = converter;
        this.disconnectDevice = disconnectDevice;
    }

    @Override
    protected
    final Single createSingle(final Object input) {
        final SelectVirtualKeyRequest request = (SelectVirtualKeyRequest) input;

        if (!preferences.getBoolean(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // With nothing stored the default is "", which matches neither test below, so the
        // disconnect runs.
        final String selectedVirtualKeyId = preferences.getString(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SELECTED_VIRTUAL_KEY_ID,
                "");

        final String virtualKeyId;
        // A VirtualKey object takes precedence over an id. When both are null the call fails with
        // IllegalArgumentException as an error signal.
        if (request.getVirtualKey() != null) {
            virtualKeyId = request.getVirtualKey().getId();
        } else if (request.getVirtualKeyId() != null) {
            virtualKeyId = request.getVirtualKeyId();
        } else {
            return Single.error(new IllegalArgumentException("No valid VirtualKey or VirtualKeyId provided"));
        }

        return Single.just(virtualKeyId)
                .flatMap(id -> {
                    // No disconnect runs when the stored id is "0" or equals the requested one;
                    // with "k1" stored and "k2" requested, it runs. The onErrorResumeNext that
                    // follows sits before the repository call, so it swallows only disconnect
                    // errors.
                    if (selectedVirtualKeyId.equals("0") || id.equals(selectedVirtualKeyId)) {
                        return Single.just(true);
                    } else {
                        // another key is currently selected
                        return this.disconnectDevice.createSingle(null);
                    }
                })
                .onErrorResumeNext(Single.just(true))
                .flatMap(u -> repository.getVirtualKey(virtualKeyId))
                .map(list -> {
                    // An empty result becomes a VirtualKeyException; when several keys come back,
                    // only the first is used.
                    if (list.isEmpty()) {
                        throw new VirtualKeyException("The VirtualKey requested does not exists");
                    }
                    final VirtualKeyPrivate onlyKey = list.get(0);
                    // A key lacking either value is rejected before doOnSuccess, so the stored
                    // selection stays unchanged.
                    if (TextUtils.isEmpty(onlyKey.getBluetoothName())
                            || TextUtils.isEmpty(onlyKey.getSharedDeviceId())) {
                        throw new VirtualKeyException("VirtualKey not consistent (missing bluetoothName and SharedDeviceId).");
                    }
                    return onlyKey;
                })
                .doOnSuccess(key -> preferences.putString(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SELECTED_VIRTUAL_KEY_ID,
                        key.getId()))
                .map(converter::toVirtualKey);
    }

    @Override
    protected final String getName() {
        return "SelectVirtualKey";
    }

}
