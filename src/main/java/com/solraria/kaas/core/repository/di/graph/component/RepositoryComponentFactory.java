/*
 * Turns raw configuration into a ready component by packing the arguments into a new
 * RepositoryModule and passing it through the component's Builder.
 */
package com.solraria.kaas.core.repository.di.graph.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;

/**
 * Factory that builds instances of the repository dependency injection component.
 */
public final class RepositoryComponentFactory implements ComponentFactory {
    @Override
    public RepositoryComponent createComponent(Context context, HttpLogLevel logLevel, int maxRetries, Throwable[] errors, long netTimeout, CertificatePinner pinner) {
        // Every call builds a new module and component, so instances such as RestApi and the
        // database are not shared between calls.
        return new DaggerRepositoryComponent.Builder((byte) 0)
            .module(new RepositoryModule(context, logLevel, maxRetries, errors, netTimeout, pinner))
            .build();
    }
}
