/*
 * One-method factory that turns an Android Context and network settings into a
 * RepositoryComponent.
 */
package com.solraria.kaas.core.repository.di.graph.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;

/**
 * Builds a repository component from the SDK configuration.
 */
public interface ComponentFactory {
    /**
     * Every setting is passed in one call; there are no defaults.
     */
    RepositoryComponent createComponent(Context context, HttpLogLevel logLevel, int maxRetries, Throwable[] errors, long netTimeout, CertificatePinner pinner);
}
