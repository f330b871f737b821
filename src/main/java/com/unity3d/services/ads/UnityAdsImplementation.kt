/*
 * Keeps the process-wide object that loads ads and remembers them for shows. A load waits for the
 * start, posts an AdRequest to the gateway, then on the main thread either reports an error or
 * builds a WebView ad player, stores the ad object by objectId, schedules its expiry and reports
 * it. UnityAdsSDK.show later finds the ad through getAdObject.
 */
package com.unity3d.services.ads

import android.content.Context
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.adplayer.AndroidFullscreenWebViewAdPlayer
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.domain.InternalLoadListener
import com.unity3d.ads.core.network.GatewayClient
import com.unity3d.services.core.di.ServiceProvider
import gatewayprotocol.v1.AdOuterClass.AdRequest
import gatewayprotocol.v1.AdOuterClass.AdResponse
import gatewayprotocol.v1.ErrorOuterClass.PublicErrorCode
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnityAdsImplementation private constructor() {
    /** The ad objects that loads made, by objectId, for their shows. */
    private val adObjects = ConcurrentHashMap<String, AdObject>()

    /**
     * Can be read from any thread; null when no successful load stored an ad under this objectId.
     */
    fun getAdObject(objectId: String): AdObject? = adObjects[objectId]

    /**
     * Asks the ad server for an ad once the start is done, and answers [listener] on the main
     * thread. Throws when UnityAds.initialize was never called.
     */
    suspend fun load(placementId: String, options: UnityAdsLoadOptions, listener: InternalLoadListener) {
        val gatewayClient = ServiceProvider.registry.resolveService<GatewayClient>()
        // A null objectId throws IllegalArgumentException before any request is made.
        val objectId = requireNotNull(options.objectId)
        // A false result skips the request, and the null response then becomes INIT_FAILED below.
        val response = if (UnityAds.awaitInitialization()) {
            val request = AdRequest.newBuilder().setPlacementId(placementId).setOpportunityId(objectId).build()
            // An exception from the post or from parsing leaves load before the listener is
            // called, so the caller gets the exception instead of a callback.
            AdResponse.parseFrom(gatewayClient.post(GatewayClient.LOAD_PATH, request))
        } else {
            null
        }
        withContext(Dispatchers.Main) {
            when {
                response == null -> listener.onAdLoadFail(
                    UnityAdsError(PublicErrorCode.PUBLIC_ERROR_CODE_INIT_FAILED.number, "The SDK failed to start")
                )
                // The server's numeric error code and message reach the listener unchanged.
                response.hasError() -> listener.onAdLoadFail(UnityAdsError(response.error.codeValue, response.error.message))
                else -> {
                    val context = ServiceProvider.registry.resolveService<Context>()
                    val adPlayer = AndroidFullscreenWebViewAdPlayer(objectId, response.adMarkup, context)
                    val adObject = AdObject(objectId, placementId, requireNotNull(options.loadConfiguration), adPlayer)
                    // Stored before the expiry is scheduled and before onAdLoaded runs, so a show
                    // started from inside the callback finds the ad; a later load with the same
                    // objectId replaces this entry.
                    adObjects[objectId] = adObject
                    // The expiry uses the server's timeToLiveMs; in LoadTest, 60 000 ms leaves the
                    // ad alive at 59 s and expired by 179 s.
                    adPlayer.expireAfter(adObject, response.timeToLiveMs)
                    listener.onAdLoaded(adObject)
                }
            }
        }
    }

    companion object {
        /**
         * Created eagerly with the companion, so every caller shares one ad map.
         */
        private val instance = UnityAdsImplementation()

        @JvmStatic
        fun getInstance(): UnityAdsImplementation = instance
    }
}
