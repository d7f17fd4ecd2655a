/*
 * Supplies EcuMessageEntityMapper instances through one shared factory: create() returns the
 * instance built lazily in the holder class, and each get() call builds a new mapper.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import dagger.internal.Factory;

public final class EcuMessageEntityMapperFactory implements Factory<EcuMessageEntityMapper> {
  public static EcuMessageEntityMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public EcuMessageEntityMapper get() {
    return new EcuMessageEntityMapper();
  }

  private static final class InstanceHolder {
    private static final EcuMessageEntityMapperFactory INSTANCE = new EcuMessageEntityMapperFactory();
  }
}
