/*
 * Keeps the screen on, dimmed, for a given number of seconds through one shared wake lock.
 * getInstance creates the manager once, and later calls ignore their PowerManager argument.
 * keepScreenOnFor releases any held lock before acquiring it again, so the newest call sets the
 * end.
 */
package ch.belvavio.origin

import android.os.PowerManager
import android.util.Log

class WakeLockManager private constructor(private val powerManager: PowerManager) {
    private val TAG = javaClass.simpleName
    private val wakeLock: PowerManager.WakeLock =
        powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "manager: WatchFaceWakelockTag")

    companion object {
        private var wakeLockManager: WakeLockManager? = null

        fun getInstance(powerManager: PowerManager): WakeLockManager {
            if (wakeLockManager == null) {
                wakeLockManager = WakeLockManager(powerManager)
            }
            return wakeLockManager!!
        }
    }

    fun keepScreenOnFor(sec: Int) {
        releaseWakeLock()
        // The timeout is in milliseconds, so 5 seconds becomes 5000; the lock releases itself when
        // it expires.
        wakeLock.acquire((if (sec == -1) 10 else sec * 1000).toLong())
    }

    private fun releaseWakeLock() {
        if (wakeLock.isHeld) {
            wakeLock.release()
            Log.i(TAG, "Wake lock releasing")
        }
    }
}
