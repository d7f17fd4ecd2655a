/*
 * Factory that produces EncryptedKeyStorage by calling SecurityModule.provideEncryptedKeyStorage,
 * which takes no dependencies, so the module reference is its only state. Each get builds a new
 * storage; the component keeps the first one through DoubleCheck.
 */
package com.solraria.kaas.security.internal.di.module;

import com.solraria.kaas.security.provider.storage.EncryptedKeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityModule_ProvideEncryptedKeyStorageFactory implements Factory<EncryptedKeyStorage> {
  private final SecurityModule module;

  public SecurityModule_ProvideEncryptedKeyStorageFactory(SecurityModule module) {
    this.module = module;
  }

  @Override
  public EncryptedKeyStorage get() {
    return proxyProvideEncryptedKeyStorage(module);
  }

  public static SecurityModule_ProvideEncryptedKeyStorageFactory create(SecurityModule module) {
    return new SecurityModule_ProvideEncryptedKeyStorageFactory(module);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null.
   */
  public static EncryptedKeyStorage proxyProvideEncryptedKeyStorage(SecurityModule instance) {
    return Preconditions.checkNotNull(
        instance.provideEncryptedKeyStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
