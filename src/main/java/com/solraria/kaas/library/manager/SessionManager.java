package com.solraria.kaas.library.manager;

import com.solraria.kaas.library.preferences.SessionPrefsStore;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells the use cases which state the SDK session is in, from the stored session flag.
 */
@Singleton
public class SessionManager {

    private final SessionPrefsStore sessionStore;

    @Inject
    public SessionManager(SessionPrefsStore sessionStore) {
        this.sessionStore = sessionStore;
    }

    public boolean isInState(State state) {
        return state == State.SESSION_OPEN
                && sessionStore.isSessionOpen(SessionPrefsStore.SessionKey.SESSION_OPEN);
    }

    public enum State {
        SESSION_OPEN
    }
}
