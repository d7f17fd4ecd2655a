package com.solraria.kaas.core.security.internal.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommandProcessor_Factory implements Factory {
  private final Provider<LegacyStore> serialNumberProvider;

  private final Provider<PreferenceStore> ecpProvider;

  public CommandProcessor_Factory(Provider<LegacyStore> serialNumberProvider,
      Provider<PreferenceStore> ecpProvider) {
    this.serialNumberProvider = serialNumberProvider;
    this.ecpProvider = ecpProvider;
  }

  @Override
  public final Object get() {
    return newInstance(serialNumberProvider.get(), ecpProvider.get());
  }

  public static CommandProcessor newInstance(LegacyStore serialNumber,
      PreferenceStore ecp) {
    return new CommandProcessor(serialNumber, ecp);
  }
}
