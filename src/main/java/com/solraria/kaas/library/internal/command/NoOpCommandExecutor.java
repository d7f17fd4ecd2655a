/*
 * Command executor that sends nothing and completes at once with SUCCESSFUL, whatever timeout or
 * data it is given.
 */
package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

public final class NoOpCommandExecutor implements CommandExecutor {

    @Override
    public Single<CommandResult> execute(int timeoutSeconds, byte[] data) {
        return Single.just(CommandResult.SUCCESSFUL);
    }
}
