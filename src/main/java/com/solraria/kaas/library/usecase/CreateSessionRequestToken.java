/*
 * Builds a Single that first runs securityController.request(null) and only then asks the KAAS
 * client to create a session request token, emitting that call's Boolean result. The name returned
 * by getName identifies the use case.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Use case that creates a session request token, passing the addUserAuthentication flag through.
 */
public class CreateSessionRequestToken extends UseCase<Boolean, Boolean> {

    private final SecurityController securityController;
    private final KAAS kaasClient;

    @Inject
    public CreateSessionRequestToken(TaskExecutor taskExecutor, KaasConfig kaasConfig, SecurityController securityController, KAAS kaasClient) {
        super(taskExecutor);
        this.securityController = securityController;
        this.kaasClient = kaasClient;
    }

    @Override
    protected final String getName() {
        return "CreateSessionRequestToken";
    }

    @Override
    protected final io.reactivex.Single<Boolean> buildUseCaseSingle(Boolean addUserAuthentication) {
        // The value emitted by request is ignored and serves only to order the two calls. If
        // request fails, the Single fails and createSessionRequestToken is never called.
        return securityController.request(null).flatMap(challenge -> kaasClient.createSessionRequestToken(addUserAuthentication));
    }
}
