/*
 * Lists module kinds and maps text to one by case-insensitive name, so "sae" gives SAE, while null
 * or unmatched text returns UNDEFINED.
 */
package com.solraria.kaas.security.internal;

public enum SecureModuleType {

    RABBIT,
    SAE,
    RCK,
    MOUSE,
    UNDEFINED;

    public static SecureModuleType fromString(final String securityModuleType) {
        for (SecureModuleType secureModuleType : values()) {
            if (secureModuleType.toString().equalsIgnoreCase(securityModuleType)) {
                return secureModuleType;
            }
        }
        return UNDEFINED;
    }
}
