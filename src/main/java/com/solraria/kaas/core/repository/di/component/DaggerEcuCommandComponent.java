package com.solraria.kaas.core.repository.di.component;

import com.solraria.kaas.core.repository.data.context.ContextHolder;
import com.solraria.kaas.core.repository.data.sync.EcuCommandSyncScheduler;
import com.solraria.kaas.core.repository.data.sync.EcuCommandSyncScheduler_MembersInjector;
import com.solraria.kaas.core.repository.internal.di.RepositoryComponentHolder;

/**
 * Injects the ECU command sync scheduler with the application context of the repository
 * component, so RepositoryFactory#init must have run.
 */
public final class DaggerEcuCommandComponent {

    private DaggerEcuCommandComponent() {
    }

    public static DaggerEcuCommandComponent create() {
        return new DaggerEcuCommandComponent();
    }

    public void inject(EcuCommandSyncScheduler scheduler) {
        final ContextHolder holder = new ContextHolder();
        RepositoryComponentHolder.component().inject(holder);
        EcuCommandSyncScheduler_MembersInjector.injectContext(scheduler, holder.getContext());
    }
}
