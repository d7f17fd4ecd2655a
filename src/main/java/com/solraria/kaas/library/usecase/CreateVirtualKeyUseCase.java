/*
 * Creates a virtual key on the backend. It refuses when the stored session flag is not set, copies
 * the caller's request fields into a JSON request, sends that through the repository and converts
 * the backend's answer into the public virtual key type.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;

import io.reactivex.Single;

import javax.inject.Inject;

public class CreateVirtualKeyUseCase extends UseCase {

    private final com.solraria.kaas.library.preferences.SessionPrefsStore preferences;
    private final com.solraria.kaas.library.mapper.VirtualKeyConverter converter;
    private final VirtualKeyRepository repository;

    @Inject
    public CreateVirtualKeyUseCase(final com.solraria.kaas.library.executor.TaskExecutor taskExecutor,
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
        // When input is any other type, the cast throws ClassCastException straight from this
        // method rather than as an error signal.
        final CreateVirtualKeyRequest request = (CreateVirtualKeyRequest) input;

        // The session flag is read once, while the Single is built, and not again at subscription.
        // A closed session is returned as an error signal so that it reaches the subscriber
        // instead of being thrown.
        if (!preferences.getBoolean(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Fields are passed to the builder by position, so they must follow its constructor order;
        // swapping the two validity dates would still compile and send them reversed.
        final com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest jsonRequest =
                new com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest.Builder(
                        request.getId(),
                        request.getSharedDeviceId(),
                        request.getValidityStartDate(),
                        request.getValidityEndDate(),
                        request.getAccessDeviceNumberOfActionsAllowed(),
                        request.getAccessDeviceActionsAllowed(),
                        request.getFlagAccessDevicePublicKeyOnline())
                        .build();
        // Errors from the repository call or the conversion reach the subscriber unchanged.
        return repository.createVirtualKey(jsonRequest)
                .map(converter::toVirtualKey);
    }

    @Override
    protected final String getName() {
        return "CreateVirtualKey";
    }
}
