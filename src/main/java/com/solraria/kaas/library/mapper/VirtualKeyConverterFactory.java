/*
 * Supplies VirtualKeyConverter instances for injection: get() makes a new converter on each call
 * and create() returns a single factory kept in a lazily loaded holder class.
 */
package com.solraria.kaas.library.mapper;

import dagger.internal.Factory;

public final class VirtualKeyConverterFactory implements Factory<VirtualKeyConverter> {
  static final class InstanceHolder {
    private static final VirtualKeyConverterFactory instance = new VirtualKeyConverterFactory();
  }

  @Override
  public final VirtualKeyConverter get() {
    return new VirtualKeyConverter();
  }

  public static VirtualKeyConverterFactory create() {
    return InstanceHolder.instance;
  }
}
