/*
 * Hands out one shared factory, created lazily through a holder class, whose get() constructs a
 * new EntityToVirtualKeyMapper on every call.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import dagger.internal.Factory;

public final class EntityToVirtualKeyMapperFactory implements Factory<EntityToVirtualKeyMapper> {
  public static EntityToVirtualKeyMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public EntityToVirtualKeyMapper get() {
    return new EntityToVirtualKeyMapper();
  }

  private static final class InstanceHolder {
    private static final EntityToVirtualKeyMapperFactory INSTANCE = new EntityToVirtualKeyMapperFactory();
  }
}
