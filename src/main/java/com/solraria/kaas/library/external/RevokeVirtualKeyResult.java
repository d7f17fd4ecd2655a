/*
 * Two possible outcomes of revoking a virtual key: it succeeded, or the revocation failed.
 */
package com.solraria.kaas.library.external;

public enum RevokeVirtualKeyResult {
    OK,
    REVOCATION_FAILED
}
