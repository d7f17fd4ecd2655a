/*
 * Keeps the app's API key and secret key in an encrypted preferences file, reading and writing
 * them under the fixed names in ConfigKey through the shared PreferenceStore helpers.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This storage is designated for application preferences.
 */
@Singleton
public class AppConfigStore extends PreferenceStore {

  // Password used to encrypt the preferences file
  private static final String KEY = "APP_CONFIG_PREFS_PASSWORD_PLACEHOLDER";

  private static final String FILE_NAME = "kaas_secured_prefs.xml";

  @Inject
  public AppConfigStore(Context context) {
    super(new SecurePreferences(context, KEY, FILE_NAME));
  }

  /**
   * Passing null for extras throws NullPointerException when its key is read; a write reaches
   * memory at once and the disk in the background through apply().
   */
  public final void setConfig(ConfigKey extras, String value) {
    super.putString(extras.key, value);
  }

  public final String getConfig(ConfigKey extras, String defaultValue) {
    return super.getString(extras.key, defaultValue);
  }

  public enum ConfigKey {
    API_KEY("com.solraria.kaas.API_KEY"),
    SECRET_KEY("com.solraria.kaas.SECRET_KEY");

    final String key;

    ConfigKey(String key) {
      this.key = key;
    }
  }
}
