/*
 * Keeps the requested orientation of the activity that resumed last, as a state flow that stays
 * UNSPECIFIED until one resumes.
 */
package com.unity3d.ads.core.data.repository

import android.content.pm.ActivityInfo
import kotlinx.coroutines.flow.MutableStateFlow

/** The requested orientation of the activity that resumed last. */
class OrientationRepository {
    val resumedActivityOrientation = MutableStateFlow(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
}
