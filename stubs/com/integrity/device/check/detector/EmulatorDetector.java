/*
 * Stand-in for an outside device-integrity library that no registry serves: the emulator check
 * that KAAS's safety check calls. It reads the build properties of the device it runs on.
 */
package com.integrity.device.check.detector;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class EmulatorDetector {

    private static final String[] MARKERS = {
            "generic", "unknown", "emulator", "sdk_gphone", "google_sdk", "goldfish", "ranchu",
            "vbox86", "genymotion", "robolectric"
    };

    private EmulatorDetector() {
    }

    /**
     * @return 0 on real hardware; otherwise non-zero (the number of build properties that name an
     * emulator or simulated device)
     */
    public static int detectEmulator(Context context) {
        int hits = 0;
        String[] properties = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
                Build.DEVICE, Build.PRODUCT, Build.HARDWARE};
        for (String property : properties) {
            if (property == null) {
                continue;
            }
            String value = property.toLowerCase(Locale.ROOT);
            for (String marker : MARKERS) {
                if (value.contains(marker)) {
                    hits++;
                    break;
                }
            }
        }
        return hits;
    }
}
