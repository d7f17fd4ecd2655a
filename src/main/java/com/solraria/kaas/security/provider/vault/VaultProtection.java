/*
 * Two protection levels for vault keys, each carrying a label string that the vault puts into its
 * log messages.
 */
package com.solraria.kaas.security.provider.vault;

public enum VaultProtection {
    NO_AUTHENTICATION("tee-protected"),
    OS_AUTHENTICATION("tee-user-protected");

    private String value;

    VaultProtection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares by identity, which is enough for enum constants; two nulls compare equal.
     */
    public static boolean equals(VaultProtection vaultProtection, VaultProtection vaultProtection1) {
        return vaultProtection == vaultProtection1;
    }
}
