/*
 * Revokes a virtual key on the backend by its id after checking the session flag. On success it
 * clears the locally stored mark for that key through KeyMarkStore. The repository's result is
 * reduced to the two values of RevokeVirtualKeyResult.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;

import io.reactivex.Single;

import javax.inject.Inject;

public class RevokeVirtualKeyUseCase extends UseCase {

    private final com.solraria.kaas.library.preferences.SessionPrefsStore preferences;
    private final VirtualKeyRepository repository;
    private final com.solraria.kaas.library.preferences.KeyMarkStore keyMarks;

    @Inject
    public RevokeVirtualKeyUseCase(final com.solraria.kaas.library.executor.TaskExecutor taskExecutor,
                                   final KaasConfig kaasConfig,
                                   final com.solraria.kaas.library.preferences.SessionPrefsStore preferences,
                                   final VirtualKeyRepository repository,
                                   final CloseSessionUseCase closeSession,
                                   final com.solraria.kaas.library.preferences.KeyMarkStore keyMarks) {
        super(taskExecutor, closeSession);
        this.preferences = preferences;
        this.repository = repository;
        this.keyMarks = keyMarks;
    }

    @Override
    protected
    final Single createSingle(final Object input) {
        // A wrong input type throws ClassCastException directly from this method.
        final RevokeVirtualKeyRequest request = (RevokeVirtualKeyRequest) input;

        // The flag is read once while the Single is built; a closed session becomes an error
        // signal.
        if (!preferences.getBoolean(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        final com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest jsonRequest =
                new com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest.Builder(
                        request.getId()).build();

        // The id is captured here for the lambda below, which runs later, when the repository
        // answers.
        final String virtualKeyId = request.getId();

        return repository.revokeVirtualKey(jsonRequest)
                .map(result -> {
                    // Only SUCCESSFUL clears the mark and yields OK; every other result maps to
                    // REVOCATION_FAILED and leaves the mark in place. A repository error never
                    // reaches this map: the subscriber gets it as an error, not as
                    // REVOCATION_FAILED.
                    switch (result) {
                        case SUCCESSFUL:
                            keyMarks.clearKeyMark(virtualKeyId);
                            return RevokeVirtualKeyResult.OK;
                        default:
                            return RevokeVirtualKeyResult.REVOCATION_FAILED;
                    }
                });
    }

    @Override
    protected final String getName() {
        return "RevokeVirtualKey";
    }
}
