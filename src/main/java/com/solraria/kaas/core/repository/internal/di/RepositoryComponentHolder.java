/*
 * Keeps one process-wide RepositoryComponent in a static field. init builds a new component from
 * the given settings through RepositoryComponentFactory and replaces any earlier one. component()
 * only reads the field, so it returns null until init has run at least once.
 */
package com.solraria.kaas.core.repository.internal.di;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.di.graph.component.RepositoryComponent;
import com.solraria.kaas.core.repository.di.graph.component.RepositoryComponentFactory;

public final class RepositoryComponentHolder {

    /**
     * Null until the first init call. Each later init overwrites it, while references taken
     * earlier still point to the old component and its graph.
     */
    private static RepositoryComponent component;

    static {
        new RepositoryComponentFactory();
    }

    public static RepositoryComponent component() {
        return component;
    }

    public static void init(final Context context, final HttpLogLevel logLevel, int numberOfRetries, Throwable[] errors, long timeoutCallInMillis, CertificatePinner certificatePinner) {
        component = new RepositoryComponentFactory()
                .createComponent(
                        context,
                        logLevel,
                        numberOfRetries,
                        errors, timeoutCallInMillis,
                        certificatePinner
                );
    }
}
