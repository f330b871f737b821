/*
 * Runs customer callbacks on the main thread so that a callback's exception is logged instead of
 * reaching the SDK.
 */
package com.unity3d.services.core.misc

import android.os.Handler
import android.os.Looper
import com.unity3d.ads.core.log.Logger

object Utilities {
    /** Runs a customer callback on the main thread; what it throws is logged, not passed on. */
    @JvmStatic
    fun wrapCustomerListener(block: () -> Unit) {
        val guarded = Runnable {
            try {
                block()
            } catch (throwable: Throwable) {
                Logger.error("A listener threw: ${throwable.message}", throwable)
            }
        }
        // On the main thread the block runs right away, before this returns; from any other thread
        // it is posted to the main looper and runs after this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) guarded.run() else Handler(Looper.getMainLooper()).post(guarded)
    }
}
