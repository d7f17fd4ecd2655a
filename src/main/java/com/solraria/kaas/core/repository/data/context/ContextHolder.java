package com.solraria.kaas.core.repository.data.context;

import android.content.Context;

import javax.inject.Inject;

/**
 * Receives the application context from the repository component, for classes the component does
 * not build.
 */
public final class ContextHolder {

    @Inject
    Context context;

    public Context getContext() {
        return context;
    }
}
