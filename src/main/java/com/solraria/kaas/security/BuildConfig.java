package com.solraria.kaas.security;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solraria.kaas.security";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "logs";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
