/*
 * Unchecked IllegalStateException subtype taking only a required message, letting callers catch
 * this condition apart from other state errors.
 */
package com.solraria.kaas.core.security.exception;

import androidx.annotation.NonNull;

public class NoSecureLockScreenException extends IllegalStateException {

    public NoSecureLockScreenException(@NonNull final String message) {
                super(message);
        }

}
