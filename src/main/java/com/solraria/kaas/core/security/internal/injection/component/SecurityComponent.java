package com.solraria.kaas.core.security.internal.injection.component;

import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule;
import com.solraria.kaas.core.security.services.Target;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Interface of the component, which is responsible for providing classes needed for security (e.g., secure store, key deriver, etc.) 
 */
@Component(modules = SecurityModule.class)
@Singleton
public interface SecurityComponent {
  
  /**
   * Injects needed classes in a target
   * @param target The target to fill with fields
   */
  void inject(Target target);
}
