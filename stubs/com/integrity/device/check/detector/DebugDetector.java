/*
 * Stand-in for an outside device-integrity library that no registry serves: the debug checks that
 * KAAS's safety check calls. They look at the running app and process for real.
 */
package com.integrity.device.check.detector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

public final class DebugDetector {

    private DebugDetector() {
    }

    /**
     * @return non-zero when the app is built debuggable
     */
    public static int detectDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    /**
     * @return non-zero when a debugger is attached to, or awaited by, this process
     */
    public static int detectDebugger() {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger() ? 1 : 0;
    }
}
