/*
 * Sets the package-private context field of EcuCommandSyncScheduler, which its constructor needs
 * before it can get WorkManager. Each injectMembers call takes a fresh value from the provider.
 */
package com.solraria.kaas.core.repository.data.sync;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EcuCommandSyncScheduler_MembersInjector implements MembersInjector<EcuCommandSyncScheduler> {
    private Provider<Context> contextProvider;

    public EcuCommandSyncScheduler_MembersInjector(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final void injectMembers(EcuCommandSyncScheduler instance) {
        injectContext(instance, contextProvider.get());
    }

    public static void injectContext(EcuCommandSyncScheduler instance, Context context) {
        instance.context = context;
    }
}
