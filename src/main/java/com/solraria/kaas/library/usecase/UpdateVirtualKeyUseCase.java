/*
 * Updates a virtual key on the backend after checking the session flag. It uses either the
 * request's id or its integrator id as the identifier and converts the backend answer into the
 * public virtual key type.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;

import io.reactivex.Single;

import javax.inject.Inject;

public class UpdateVirtualKeyUseCase extends UseCase {

    private final com.solraria.kaas.library.preferences.SessionPrefsStore preferences;
    private final com.solraria.kaas.library.mapper.VirtualKeyConverter converter;
    private final VirtualKeyRepository repository;

    @Inject
    public UpdateVirtualKeyUseCase(final com.solraria.kaas.library.executor.TaskExecutor taskExecutor,
                                   final KaasConfig kaasConfig,
                                   final com.solraria.kaas.library.preferences.SessionPrefsStore preferences,
                                   final com.solraria.kaas.library.mapper.VirtualKeyConverter converter,
                                   final VirtualKeyRepository repository,
                                   final CloseSessionUseCase closeSession) {
        super(taskExecutor, closeSession);
        this.preferences = preferences;
        this.converter = converter;
        this.repository = repository;
    }

    @Override
    protected
    final Single createSingle(final Object input) {
        // A wrong input type throws ClassCastException directly from this method.
        final UpdateVirtualKeyRequest request = (UpdateVirtualKeyRequest) input;

        // The flag is read once while the Single is built; a closed session becomes an error
        // signal.
        if (!preferences.getBoolean(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // A non-null id always wins: with id "v1" and integrator id "i1", "v1" is sent. The
        // integrator id is used only when the id is null, and it is not checked for null here.
        final boolean usingId = request.getId() != null;
        // Both branches call the same builder constructor and differ only in the first argument,
        // so every other field is sent identically either way.
        final com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest jsonRequest = usingId
                ? new com.solraria.kaas.core.repository.net.request
                .UpdateVirtualKeyJsonRequest.Builder(
                request.getId(),
                request.getVersion(),
                request.getValidityStartDate(),
                request.getValidityEndDate(),
                request.getAccessDeviceNumberOfActionsAllowed(),
                request.getAccessDeviceActionsAllowed(),
                request.getFlagAccessDevicePublicKeyOnline())
                .build()
                : new com.solraria.kaas.core.repository.net.request
                .UpdateVirtualKeyJsonRequest.Builder(
                request.getIntegratorId(),
                request.getVersion(),
                request.getValidityStartDate(),
                request.getValidityEndDate(),
                request.getAccessDeviceNumberOfActionsAllowed(),
                request.getAccessDeviceActionsAllowed(),
                request.getFlagAccessDevicePublicKeyOnline())
                .build();
        // Errors from the repository call or the conversion reach the subscriber unchanged.
        return repository.updateVirtualKey(jsonRequest)
                .map(converter::toVirtualKey);
    }

    @Override
    protected final String getName() {
        return "UpdateVirtualKey";
    }
}
