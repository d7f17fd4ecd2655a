/*
 * Declares the injection entry points that the repository component exposes: one fills a
 * ContextHolder, the other fills a RepositoryFactory, and both are backed by RepositoryModule.
 */
package com.solraria.kaas.core.repository.di.graph.component;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.data.context.ContextHolder;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        RepositoryModule.class
})
/**
 * Dependency injection component
 */
public interface RepositoryComponent {
    void inject(ContextHolder holder);
    void inject(RepositoryFactory factory);
}
