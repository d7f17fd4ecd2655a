/*
 * Dagger factory that builds a CommandProcessor, asking both providers for fresh dependencies on
 * every get call.
 */
package com.solraria.kaas.core.security.internal.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommandProcessor_Factory implements Factory {
  private final Provider<LegacyStore> legacyStoreProvider;

  private final Provider<PreferenceStore> preferenceStoreProvider;

  public CommandProcessor_Factory(Provider<LegacyStore> legacyStoreProvider,
      Provider<PreferenceStore> preferenceStoreProvider) {
    this.legacyStoreProvider = legacyStoreProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
  }

  @Override
  public final Object get() {
    return newInstance(legacyStoreProvider.get(), preferenceStoreProvider.get());
  }

  /**
   * Lets code that already holds both dependencies build the processor without providers; it can
   * reach the package-private constructor because it is in the same package.
   */
  public static CommandProcessor newInstance(LegacyStore legacyStore,
      PreferenceStore preferenceStore) {
    return new CommandProcessor(legacyStore, preferenceStore);
  }
}
