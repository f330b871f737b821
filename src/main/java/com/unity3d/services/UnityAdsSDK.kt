/*
 * Starts a show from the public API. On the main thread it finds the ad object that a load stored
 * under the options' objectId, claims it by moving its state from LOADED to SHOWING, and hands it
 * to its player with the show options. When any of these steps fails, it reports the reason to the
 * listeners instead.
 */
package com.unity3d.services

import com.unity3d.ads.UnityAds.UnityAdsShowError
import com.unity3d.ads.UnityAdsShowOptions
import com.unity3d.ads.adplayer.AndroidShowOptions
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.model.Listeners
import com.unity3d.services.ads.UnityAdsImplementation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnityAdsSDK {
    /** Has the ad player show the ad that a load made for the options' objectId, unless it expired or is showing. */
    suspend fun show(placementId: String, showOptions: UnityAdsShowOptions, listeners: Listeners) = withContext(Dispatchers.Main) {
        val adObject = UnityAdsImplementation.getInstance().getAdObject(showOptions.objectId.orEmpty())
        val adPlayer = adObject?.adPlayer
        when {
            // Covers both an objectId that no load stored and an ad object without a player.
            adPlayer == null -> listeners.onError(placementId, UnityAdsShowError.INTERNAL_ERROR, "No ad was loaded for this show")
            // compareAndSet lets only one show claim a loaded ad; a second show at the same moment
            // fails it and falls through to the branches below.
            adObject.state.compareAndSet(AdObjectState.LOADED, AdObjectState.SHOWING) -> adPlayer.show(
                adObject,
                AndroidShowOptions(
                    mapOf(
                        "objectId" to showOptions.objectId,
                        "customRewardString" to showOptions.showConfiguration?.customRewardString,
                        "extras" to showOptions.showConfiguration?.extras,
                    )
                ),
                listeners,
            )
            // Reached only after the claim failed, so an expired ad reports EXPIRED and every
            // other state, SHOWING included, reports ALREADY_SHOWING.
            adObject.state.value == AdObjectState.EXPIRED -> listeners.onError(placementId, UnityAdsShowError.EXPIRED, "The ad expired")
            else -> listeners.onError(placementId, UnityAdsShowError.ALREADY_SHOWING, "The ad is already showing")
        }
    }
}
