/*
 * Stand-in for an outside device-integrity library that no registry serves: the root check that
 * KAAS's safety check calls. It does the check for real, on the device it runs on.
 */
package com.integrity.device.check.detector;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    private RootDetector() {
    }

    /**
     * @return 0 on a device that shows no sign of root; otherwise non-zero (1: a build signed with
     * test keys, 2: an su binary, 3: both)
     */
    public static int detectRoot(Context context) {
        int result = 0;
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            result |= 1;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                result |= 2;
                break;
            }
        }
        return result;
    }
}
