/*
 * Holds which app activity is resumed, as a state flow that starts Unfocused. Focused keeps the
 * activity only through a weak reference, so holding this state never keeps a finished activity
 * alive.
 */
package com.unity3d.ads.core.data.repository

import android.app.Activity
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow

sealed interface FocusState {
    /** [activity] is resumed. */
    class Focused(val activity: WeakReference<Activity>) : FocusState

    /** No activity of the app is resumed. */
    object Unfocused : FocusState
}

/** Which activity of the app has the focus. */
class FocusRepository {
    val focusState = MutableStateFlow<FocusState>(FocusState.Unfocused)
}
