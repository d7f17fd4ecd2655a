/*
 * Records which virtual keys have been marked by storing an entry under each key's id in an
 * encrypted preferences file; marking, checking and clearing all go through that id.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.securepreferences.SecurePreferences;

import javax.inject.Inject;

/**
 * This storage is designated for marking keys by their id.
 */
public final class KeyMarkStore extends PreferenceStore {

  // Password used to encrypt the preferences file
  private static final String KEY = "KEY_MARK_PREFS_PASSWORD_PLACEHOLDER";

  private static final String FILE_NAME = "kaas_prefs.xml";

  @Inject
  public KeyMarkStore(Context context) {
    super(new SecurePreferences(context, KEY, FILE_NAME));
  }

  public final void markKey(VirtualKeyPrivate key) {
    if (key != null) {
      prefs.edit().putBoolean(key.getId(), true).apply();
    }
  }

  public final Boolean isKeyMarked(VirtualKeyPrivate key) {
    if (key != null) {
      // Only the presence of the id counts, not the stored boolean; a null key reads as unmarked.
      return prefs.contains(key.getId());
    }
    return false;
  }

  public final void clearKeyMark(String keyId) {
    // Unknown ids are ignored, so clearing the same id twice is harmless.
    if (prefs.contains(keyId)) {
      prefs.edit().remove(keyId).apply();
    }
  }
}
