/*
 * Factory for RxSecurityCore that calls SecurityModule.provideSecurityCore on each get. The
 * component wraps it in DoubleCheck first and hands that wrapper to the TLS and DESFire factories,
 * so every consumer shares one core per component.
 */
package com.solraria.kaas.security.internal.di.module;

import com.solraria.kaas.security.core.RxSecurityCore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityModule_ProvideSecurityCoreFactory implements Factory<RxSecurityCore> {
  private final SecurityModule module;

  public SecurityModule_ProvideSecurityCoreFactory(SecurityModule module) {
    this.module = module;
  }

  @Override
  public RxSecurityCore get() {
    return proxyProvideSecurityCore(module);
  }

  public static SecurityModule_ProvideSecurityCoreFactory create(SecurityModule module) {
    return new SecurityModule_ProvideSecurityCoreFactory(module);
  }

  /**
   * A null core from the module becomes a NullPointerException here.
   */
  public static RxSecurityCore proxyProvideSecurityCore(SecurityModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSecurityCore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
