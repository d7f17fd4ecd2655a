/*
 * Factory that supplies the CertificatePinner held by a RepositoryModule. create wraps a module,
 * and each get() reads the module's value. It throws NullPointerException with the stated message
 * if the module was built with a null pinner.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CertificatePinnerFactory implements Factory {
  private final RepositoryModule module;

  private CertificatePinnerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Preconditions.checkNotNull(
            module.certificatePinner(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CertificatePinnerFactory create(RepositoryModule module) {
    return new CertificatePinnerFactory(module);
  }
}
