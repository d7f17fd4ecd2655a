/*
 * Creates a SessionPrefsStore for injection on each get() call, taking a fresh Context from the
 * provider; create() wraps the given provider in a new factory.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionPrefsStoreFactory implements Factory<SessionPrefsStore> {
  private final Provider<Context> contextProvider;

  private SessionPrefsStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final SessionPrefsStore get() {
    return new SessionPrefsStore(contextProvider.get());
  }

  public static SessionPrefsStoreFactory create(
      Provider<Context> contextProvider) {
    return new SessionPrefsStoreFactory(contextProvider);
  }
}
