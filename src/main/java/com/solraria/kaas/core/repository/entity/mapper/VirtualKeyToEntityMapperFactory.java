/*
 * Keeps one factory instance in a lazily initialised holder class, returned by create(); get()
 * builds a fresh VirtualKeyToEntityMapper each time rather than reusing one.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import dagger.internal.Factory;

public final class VirtualKeyToEntityMapperFactory implements Factory<VirtualKeyToEntityMapper> {
  public static VirtualKeyToEntityMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public VirtualKeyToEntityMapper get() {
    return new VirtualKeyToEntityMapper();
  }

  private static final class InstanceHolder {
    private static final VirtualKeyToEntityMapperFactory INSTANCE = new VirtualKeyToEntityMapperFactory();
  }
}
