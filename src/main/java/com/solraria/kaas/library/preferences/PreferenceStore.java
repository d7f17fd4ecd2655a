/*
 * Base for the encrypted preference stores: subclasses pass in their SecurePreferences and use
 * these helpers, each of which writes through a one-shot editor committed with apply().
 */
package com.solraria.kaas.library.preferences;

import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

public abstract class PreferenceStore {

  protected final SecurePreferences prefs;

  /**
   * Package-private, so only stores in this package can extend it.
   */
  PreferenceStore(SecurePreferences prefs) {
    this.prefs = prefs;
  }

  final void putFlag(String key, boolean flag) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, flag);
    editor.apply();
  }

  final boolean getFlag(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  final void putString(String key, String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  final String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  /**
   * Removes every entry in this store's file, not only the keys a subclass defines.
   */
  public final void clear() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear();
    editor.apply();
  }
}
