package com.solraria.kaas.ble;

import org.joda.time.DateTime;

import java.util.Locale;

/**
 * Small helpers shared by the Bluetooth code and its callers.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

    /**
     * The time from start to end as "mm:ss.SSS", the form the timing logs use.
     */
    public static String parseToIntervalTime(DateTime start, DateTime end) {
        long millis = end.getMillis() - start.getMillis();
        return String.format(Locale.ROOT, "%02d:%02d.%03d", millis / 60000, (millis / 1000) % 60, millis % 1000);
    }

    /**
     * Reads the first four bytes as an unsigned big-endian 32-bit number.
     */
    public static long uint32(byte[] bytes) {
        return ((bytes[0] & 0xFFL) << 24) | ((bytes[1] & 0xFFL) << 16) | ((bytes[2] & 0xFFL) << 8) | (bytes[3] & 0xFFL);
    }
}
