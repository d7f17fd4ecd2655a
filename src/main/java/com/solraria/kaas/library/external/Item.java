package com.solraria.kaas.library.external;

/**
 * A vehicle data item, known to the vehicle by its numeric id.
 */
public enum Item {
    ITEM_FUELLEVEL(1),
    ITEM_GAS_LEVEL(2),
    ITEM_IGNITIONSTATUS(3),
    ITEM_TRANSMISSION(4),
    ITEM_ANON0(5),
    ITEM_BATTERYVOLTAGE(6),
    ITEM_BATTERYCAPACITY(7),
    ITEM_COOLANTTEMPERATURE(8),
    ITEM_DOORS_CLOSE_STATUS(9),
    ITEM_DOORS_LOCK_STATUS(10),
    ITEM_ENGINEOIL_REMAININGLIFE(11),
    ITEM_ENGINESPEED(12),
    ITEM_GNSS_POSITION(13),
    ITEM_ODOMETER(14),
    ITEM_STATEOFCHARGE(15),
    ITEM_TYREPRESSUREFRONTLEFT(16),
    ITEM_TYREPRESSUREFRONTRIGHT(17),
    ITEM_TYREPRESSUREREARLEFT(18),
    ITEM_TYREPRESSUREREARRIGHT(19),
    ITEM_VEHICLESPEED(20),
    ITEM_WINDOWS_CLOSE_STATUS(21);

    private final long value;

    Item(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /**
     * @return the item with the vehicle's id
     * @throws IllegalArgumentException for an id that names no item
     */
    public static Item valueOf(long id) {
        for (Item item : values()) {
            if (item.value == id) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unknown item id " + id);
    }
}
