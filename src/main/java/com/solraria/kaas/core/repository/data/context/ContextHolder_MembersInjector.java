/*
 * Fills ContextHolder's context field. injectMembers asks the provider for a Context on each call
 * and passes it to injectContext, which assigns the package-private field directly. That is why
 * this class sits in the same package.
 */
package com.solraria.kaas.core.repository.data.context;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContextHolder_MembersInjector implements MembersInjector<ContextHolder> {
    private final Provider<Context> contextProvider;

    private ContextHolder_MembersInjector(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<ContextHolder> create(Provider<Context> contextProvider) {
        return new ContextHolder_MembersInjector(contextProvider);
    }

    @Override
    public void injectMembers(ContextHolder instance) {
        injectContext(instance, contextProvider.get());
    }

    public static void injectContext(ContextHolder instance, Context context) {
        instance.context = context;
    }
}
