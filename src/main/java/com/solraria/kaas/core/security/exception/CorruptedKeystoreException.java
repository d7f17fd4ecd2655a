/*
 * Unchecked IllegalStateException subtype carrying a required message, or a message plus an
 * underlying cause, so callers can catch keystore corruption apart from other state errors.
 */
package com.solraria.kaas.core.security.exception;

import androidx.annotation.NonNull;

public class CorruptedKeystoreException extends IllegalStateException {

    public CorruptedKeystoreException(@NonNull final String message) {
                super(message);
        }

    public CorruptedKeystoreException(final String message, final Throwable cause) {
                  super(message, cause);
      }

}
