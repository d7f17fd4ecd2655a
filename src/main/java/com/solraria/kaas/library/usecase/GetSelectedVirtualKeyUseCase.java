/*
 * Fetches the virtual key currently selected for the SDK and returns it as the library's public
 * VirtualKey, failing with SessionClosedException when the session is not open. The loader
 * supplies the key in its private form, and VirtualKeyConverter produces the public one from the
 * loader's result once per subscription.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.manager.SessionManager;

import io.reactivex.Single;

import javax.inject.Inject;

public class GetSelectedVirtualKeyUseCase extends UseCase<VirtualKey, Object> {
    private final SessionManager sessionManager;
    private final VirtualKeyConverter virtualKeyMapper;
    private final SelectedVirtualKeyLoader selectedVirtualKeyLoader;

    @Inject
    public GetSelectedVirtualKeyUseCase(
            TaskExecutor taskExecutor,
            KaasConfig appConfig,
            SessionManager sessionManager,
            VirtualKeyConverter virtualKeyMapper,
            SelectedVirtualKeyLoader selectedVirtualKeyLoader) {
        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.virtualKeyMapper = virtualKeyMapper;
        this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
    }

    @Override
    protected final Single<VirtualKey> buildSingle(Object params) {
        // Checked when the Single is built; the error goes to the subscriber rather than being
        // thrown from buildSingle.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // An error from loadSelected passes straight through without calling the converter.
        return selectedVirtualKeyLoader.loadSelected()
                .map(virtualKeyMapper::toVirtualKey);
    }

    @Override
    protected final String getName() {
        return "GetSelectedVirtualKey";
    }
}
