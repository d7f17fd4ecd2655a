/*
 * Two possible outcomes of a scan: the target was visible, or it was not.
 */
package com.solraria.kaas.library.external;

public enum ScanResult {
    VISIBLE,
    NOT_VISIBLE
}
