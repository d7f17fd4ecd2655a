/*
 * Factory that builds a key deriver by passing the current serial number into the module; the
 * component wraps it so this runs once.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import com.solraria.kaas.core.security.services.keyderivation.KeyDeriver;
import com.solraria.kaas.core.security.core.SerialNumber;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the key deriver
 *
 */
public final class SecurityModule_ProvideKeyDeriverFactory implements Factory<KeyDeriver> {
  private final SecurityModule securityModule;
  /**
   * Receives the component's memoized serial number provider, so every key deriver built shares
   * that serial number.
   */
  private final Provider<SerialNumber> serialNumberProvider;

  private SecurityModule_ProvideKeyDeriverFactory(SecurityModule securityModule, Provider<SerialNumber> serialNumberProvider) {
    this.securityModule = securityModule;
    this.serialNumberProvider = serialNumberProvider;
  }



  public static SecurityModule_ProvideKeyDeriverFactory create(SecurityModule securityModule, Provider<SerialNumber> serialNumberProvider) {
    return new SecurityModule_ProvideKeyDeriverFactory(securityModule, serialNumberProvider);
  }

  @Override
  public final KeyDeriver get() {
    // Returns a new KeyDeriverImpl on each call, and throws NullPointerException with this message
    // on a null result.
    return Preconditions.checkNotNull(securityModule.provideKeyDeriver(serialNumberProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
