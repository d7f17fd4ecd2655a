package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

/**
 * Sends a command's bytes to the vehicle over the channel its module type uses.
 */
public interface CommandExecutor {

    Single<CommandResult> execute(int timeoutSeconds, byte[] data);
}
