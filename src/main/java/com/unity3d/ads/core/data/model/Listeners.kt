/*
 * The internal callbacks for a show, keyed by placement id. The ad player calls onStart, onClick,
 * onComplete and onError from the main-thread coroutine that runs the show.
 */
package com.unity3d.ads.core.data.model

import com.unity3d.ads.UnityAds

/** What a show tells, per placement. */
interface Listeners {
    fun onStart(placementId: String)

    fun onClick(placementId: String)

    /**
     * Called at most once per show, after which the player stops relaying.
     */
    fun onComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState)

    /**
     * The message comes from the player, for example "The display did not become ready".
     */
    fun onError(placementId: String, error: UnityAds.UnityAdsShowError, message: String)

    fun onRewarded(placementId: String)

    fun onLeftApplication(placementId: String)
}
