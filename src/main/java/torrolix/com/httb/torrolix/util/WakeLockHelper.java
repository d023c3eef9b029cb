/*
 * Keeps a single static wake lock that turns the screen on. Acquiring again releases the lock
 * already held first, and release clears the field, so a second release does nothing.
 */
package torrolix.com.httb.torrolix.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen when a push message arrives.
 */
public class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE keeps it
        // on for a short while after release.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "TrackTheBite:message");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Clearing the field lets acquireWakeLock skip the release next time.
        wakeLock = null;
    }
}
