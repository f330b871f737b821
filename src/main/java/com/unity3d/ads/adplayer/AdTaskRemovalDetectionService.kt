package com.unity3d.ads.adplayer

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Service that records whether the app task was removed while it was running.
 *
 * The flag is reset in [onStartCommand] and set in [onTaskRemoved]; callers read and reset it
 * through [consumeTaskRemoved].
 */
class AdTaskRemovalDetectionService : Service() {

    /**
     * Binding is not supported; the service is only ever started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start clears the flag, so only a removal after this start is reported.
        arm()
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        markTaskRemoved()
        // The flag lives in the companion, so the recorded removal outlives this stop.
        stopSelf()
    }

    companion object {
        /**
         * Process-wide and shared by every instance; atomic so consumeTaskRemoved reads and clears
         * in one step.
         */
        private val taskRemovedDuringShow = AtomicBoolean(false)

        /** Reset the flag so a stale value from a prior show cannot leak into a new one. */
        fun arm() {
            taskRemovedDuringShow.set(false)
        }

        /** Read-and-reset the flag. */
        fun consumeTaskRemoved(): Boolean = taskRemovedDuringShow.getAndSet(false)

        fun markTaskRemoved() {
            taskRemovedDuringShow.set(true)
        }

        /** Starts the service; any exception is swallowed. */
        fun start(context: Context) {
            runCatching {
                context.startService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }

        /** Stops the service; any exception is swallowed. */
        fun stop(context: Context) {
            runCatching {
                context.stopService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }
    }
}
