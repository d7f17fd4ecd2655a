package com.solraria.kaas.library.d;

import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.DeviceStore;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.session.SessionManager;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Returns the currently selected key mapped to the public VirtualKey type; the params argument is
 * ignored.
 */
public class GetSelectedVirtualKeyCommand extends BaseCommand<VirtualKey, Object> {
    private final SessionManager sessionManager;
    private final VirtualKeyMapper virtualKeyMapper;
    private final DeviceStore deviceStore;

    @Inject
    public GetSelectedVirtualKeyCommand(
            TaskExecutor taskExecutor,
            KaasConfig appConfig,
            SessionManager sessionManager,
            VirtualKeyMapper virtualKeyMapper,
            DeviceStore deviceStore) {
        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.virtualKeyMapper = virtualKeyMapper;
        this.deviceStore = deviceStore;
    }

    /**
     * The open-session check runs eagerly at call time; with a closed session the store is never
     * queried and the mapper never runs.
     */
    @Override
    protected final Single<VirtualKey> singleCall(Object params) {
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        return deviceStore.selectedVirtualKey()
                .map(virtualKeyMapper::toVirtualKey);
    }

    @Override
    protected final String commandName() {
        return "GetSelectedVirtualKey";
    }
}
