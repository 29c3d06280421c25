/*
 * Keeps one static wake lock, shared by all callers, that wakes the device and brightens the
 * screen. Acquiring while it is held does nothing.
 */
package com.syrenor.sdk.sample.app.unity;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockController {
    private static final String TAG = "quickstart.WakeLockController";

    private static PowerManager.WakeLock sCpuWakeLock;

    static void acquireCpuWakeLock(Context context) {
        Log.d(TAG, "Acquiring cpu wake lock");
        if (sCpuWakeLock != null) {
            return;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        sCpuWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, TAG);
        sCpuWakeLock.acquire();
    }

    static void releaseCpuLock() {
        Log.d(TAG, "Releasing cpu wake lock");
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            // Clearing the field lets the next acquire create a fresh lock.
            sCpuWakeLock = null;
        }
    }
}
