package com.solraria.kaas.core.security.controller;

import android.content.Context;

import com.solraria.kaas.core.security.SecurityController;

/** Base class for SecurityController implementations holding the application context. */
public abstract class SecurityControllerBase implements SecurityController {

  protected final Context context;

  /**
   * Package-private, so only classes in this package can extend it.
   */
  SecurityControllerBase(Context context) {
    this.context = context;
  }

}
