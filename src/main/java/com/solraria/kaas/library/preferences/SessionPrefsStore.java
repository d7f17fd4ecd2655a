/*
 * Holds per-session values in an encrypted preferences file: an open flag and strings such as the
 * base URL, the selected key id and the middleware public key, each addressed by a SessionKey. The
 * getBoolean, getString and putString overloads forward to the flag and value methods.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This storage is designed for session data only.
 */
@Singleton
public class SessionPrefsStore extends PreferenceStore {

  // Password used to encrypt the preferences file
  private static final String KEY = "SESSION_PREFS_PASSWORD_PLACEHOLDER";

  private static final String FILE_NAME = "kaas_prefs.xml";

  @Inject
  public SessionPrefsStore(Context context) {
    super(new SecurePreferences(context, KEY, FILE_NAME));
  }

  public final void markSessionOpen(SessionKey key) {
    // Nothing here writes false; the flag returns to its default only when clear() wipes the file.
    super.putFlag(key.key, true);
  }

  public final boolean isSessionOpen(SessionKey key) {
    // Reads false when the flag was never written or after clear().
    return super.getFlag(key.key, false);
  }

  public final void setValue(SessionKey key, String value) {
    super.putString(key.key, value);
  }

  public final String getValue(SessionKey key, String defaultValue) {
    return super.getString(key.key, defaultValue);
  }

  /**
   * The names the session's callers read and write the store under.
   */
  public final boolean getBoolean(SessionKey key) {
    return isSessionOpen(key);
  }

  /**
   * Overloads the base getString(String, String) by parameter type; it does not override it.
   */
  public final String getString(SessionKey key, String defaultValue) {
    return getValue(key, defaultValue);
  }

  public final void putString(SessionKey key, String value) {
    setValue(key, value);
  }

  public enum SessionKey {
    SESSION_OPEN("com.solraria.kaas.SESSION_OPEN"),
    BASE_URL("com.solraria.kaas.KAAS_URL"),
    SELECTED_VIRTUAL_KEY_ID("com.solraria.kaas.SELECTED_VIRTUAL_KEY_ID"),
    MIDDLEWARE_PUBLIC("com.solraria.kaas.MIDDLEWARE_PUBLIC_KEY");

    final String key;

    SessionKey(String key) {
      this.key = key;
    }
  }
}
