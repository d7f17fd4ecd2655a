/*
 * Supplies KaasConfig objects to dependency injection: get() builds a new KaasConfig on every
 * call, while create() hands out one shared factory.
 */
package com.solraria.kaas.library;

import dagger.internal.Factory;

public final class KaasConfigFactory implements Factory<KaasConfig> {
  static final class InstanceHolder {
    private static final KaasConfigFactory instance = new KaasConfigFactory();
  }

  @Override
  public final KaasConfig get() {
    return new KaasConfig();
  }

  public static KaasConfigFactory create() {
    return InstanceHolder.instance;
  }
}
