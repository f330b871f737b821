/*
 * A loaded ad. It holds its ids, its load configuration, the player that plays it and a state flow
 * that moves from LOADED. A show fills in its mutable fields, such as the host activity. The
 * player reads that activity to open its display, and it sets EXPIRED through compareAndSet when
 * the time to live runs out.
 */
package com.unity3d.ads.core.data.model

import android.app.Activity
import com.unity3d.ads.ShowConfiguration
import com.unity3d.ads.adplayer.AndroidFullscreenWebViewAdPlayer
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow

/** One loaded ad: its ids, what loaded it, its player, and what its show sets. */
class AdObject(
    val opportunityId: String,
    val placementId: String,
    val loadConfiguration: LoadConfigurationInternal,
    val adPlayer: AndroidFullscreenWebViewAdPlayer?,
) {
    /**
     * A StateFlow, so compareAndSet can change the state atomically. An expiry succeeds only while
     * the state is still LOADED.
     */
    val state = MutableStateFlow(AdObjectState.LOADED)
    var showConfiguration: ShowConfiguration? = null
    var playerServerId: String? = null
    /**
     * Weakly held. When it is null or its activity has been collected, the display opens in a new
     * task from the app's context.
     */
    var activity: WeakReference<Activity>? = null

    /** Set only by a webview-less load, which this SDK does not make. */
    val webViewLessLoadingRequiredData: Any? = null
}

/**
 * LOADED is the starting state, and the player moves an unshown ad from LOADED to EXPIRED.
 */
enum class AdObjectState {
    LOADED,
    SHOWING,
    EXPIRED,
}
