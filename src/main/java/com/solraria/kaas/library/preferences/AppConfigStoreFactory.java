/*
 * Builds an AppConfigStore for injection, drawing a Context from the provider on each get() call,
 * so every call opens a new SecurePreferences over the same file.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppConfigStoreFactory implements Factory<AppConfigStore> {
  private final Provider<Context> contextProvider;

  private AppConfigStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final AppConfigStore get() {
    return new AppConfigStore(contextProvider.get());
  }

  public static AppConfigStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppConfigStoreFactory(contextProvider);
  }
}
