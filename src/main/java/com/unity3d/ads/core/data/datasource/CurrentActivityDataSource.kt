/*
 * A lifecycle listener that keeps a weak reference to the activity resumed last. On each resume or
 * pause it pushes that activity's requested orientation and its focus state to the two
 * repositories, where the ad player and show code read them.
 */
package com.unity3d.ads.core.data.datasource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.FocusState
import com.unity3d.ads.core.data.repository.OrientationRepository
import java.lang.ref.WeakReference

/**
 * Follows the app's activities: the one resumed last is the current one, and its focus and
 * orientation feed [focusRepository] and [orientationRepository].
 */
class CurrentActivityDataSource(
    private val focusRepository: FocusRepository,
    private val orientationRepository: OrientationRepository,
) : Application.ActivityLifecycleCallbacks {
    /**
     * Volatile, because lifecycle callbacks write this on the main thread while show code may read
     * it from other threads.
     */
    @Volatile
    private var current: WeakReference<Activity>? = null

    fun getCurrentActivity(): Activity? = current?.get()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
        // This value is what openDisplay passes to the display as its orientation.
        orientationRepository.resumedActivityOrientation.value = activity.requestedOrientation
        focusRepository.focusState.value = FocusState.Focused(WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        // Pausing clears the focus but leaves the current activity set.
        focusRepository.focusState.value = FocusState.Unfocused
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the activity that is current is the one destroyed. If A resumes, then
        // B, then A is destroyed, B stays current.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
