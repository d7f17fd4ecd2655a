package com.solraria.kaas.core.repository.entity;

/**
 * The kind of module in a shared device, as the backend names it in shared_device_module_type.
 */
public enum ModuleType {
    RABBIT,
    SAE,
    RCK,
    RCK_2,
    MOUSE,
    UNDEFINED;

    /**
     * Matches names case-insensitively. A null or unknown name returns UNDEFINED, never null.
     */
    public static ModuleType fromString(final String moduleType) {
        for (ModuleType type : values()) {
            if (type.name().equalsIgnoreCase(moduleType)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
