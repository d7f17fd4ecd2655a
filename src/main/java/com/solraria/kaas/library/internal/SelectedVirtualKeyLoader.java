/*
 * Resolves the session's selected virtual key. The stored id is read from session preferences, and
 * a missing selection fails at once; otherwise the repository is asked for that id and the first
 * key in its result is emitted.
 */
package com.solraria.kaas.library.internal;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.VirtualKeyException;

import io.reactivex.Single;

import javax.inject.Inject;

public final class SelectedVirtualKeyLoader {

    private final SessionPrefsStore settingsStore;
    private final VirtualKeyRepository virtualKeyRepository;

    @Inject
    public SelectedVirtualKeyLoader(SessionPrefsStore settingsStore, VirtualKeyRepository virtualKeyRepository) {
        this.settingsStore = settingsStore;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    public Single<VirtualKeyPrivate> loadSelected() {
        // An absent preference falls back to "0", so unset and cleared selections share one path.
        final String selectedId = settingsStore
                .getString(SessionPrefsStore.SessionKey.SELECTED_VIRTUAL_KEY_ID, "0");

        if (selectedId.equals("0")) {
            // "0" marks that no virtual key is selected
            return Single.error(new NoSelectedVirtualKeyException(""));
        }

        // Any repository error is swapped for a VirtualKeyException and the original cause is
        // dropped; this includes the IndexOutOfBoundsException from get(0) on an empty list.
        return virtualKeyRepository.getVirtualKey(selectedId)
                .map(virtualKeyPrivates -> virtualKeyPrivates.get(0))
                .onErrorResumeNext(t -> {
                    // Selected virtual key no longer exists
                    throw new VirtualKeyException("Selected VirtualKey no longer exists");
                });
    }

}
