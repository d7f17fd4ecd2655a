/*
 * Factory for the store keys, which the module builds from its context; the component memoizes
 * them and pairs them with the secure store in SecureStoreManager.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import com.solraria.kaas.core.security.services.securestore.StoreKeys;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the store keys
 * 
 *
 */
public final class SecurityModule_ProvideStoreKeysFactory implements Factory<StoreKeys> {
  private final SecurityModule securityModule;

  private SecurityModule_ProvideStoreKeysFactory(SecurityModule securityModule) {
    this.securityModule = securityModule;
  }



  public static SecurityModule_ProvideStoreKeysFactory create(SecurityModule securityModule) {
    return new SecurityModule_ProvideStoreKeysFactory(securityModule);
  }

  @Override
  public final StoreKeys get() {
    // Each call makes a new StoreKeys; a null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(securityModule.provideStoreKeys(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
