/*
 * Plays one ad from markup that the player loads into its own WebView, with a bridge object that
 * the page's script calls. show() opens a full-screen display and waits up to five seconds for it
 * to be ready. It then calls the page's show() and relays the page's events to the listeners until
 * the show completes, is skipped or fails. The page's calls and the display's lifecycle messages
 * share one channel. The display messages come through a shared flow filtered by opportunity id.
 * When a show ends, the display is finished and the scope is cancelled, so a player serves only
 * one show.
 */
package com.unity3d.ads.adplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState
import com.unity3d.ads.UnityAds.UnityAdsShowError
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.model.Listeners
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.services.core.di.ServiceProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Plays one ad: its WebView holds the ad page from the load with [AdPlayerBridge] registered; a
 * show opens [FullScreenWebViewDisplay] with that WebView and relays the page's calls to the show.
 */
class AndroidFullscreenWebViewAdPlayer(private val opportunityId: String, adMarkup: String, private val context: Context) {
    /**
     * The expiry timer and the show both run here on the main thread. Once show ends it cancels
     * this scope, and any later launch in it is cancelled at once.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The page's calls and this ad's display messages, in the order they came. */
    private val events = Channel<Any>(Channel.UNLIMITED)

    /**
     * Built in the constructor, so the ad page starts loading as soon as the player exists.
     */
    val webView = WebView(context).apply {
        // The page's script must run for it to call the bridge and for
        // evaluateJavascript("show()") to work.
        settings.javaScriptEnabled = true
        // The bridge is added before the markup loads, so the page can reach it from its first
        // script.
        addJavascriptInterface(AdPlayerBridge(events), BRIDGE_NAME)
        loadDataWithBaseURL(null, adMarkup, "text/html", "UTF-8", null)
    }

    /** The display that shows [webView] now, set by the display itself. */
    internal var display: WeakReference<Activity>? = null

    /** After [timeToLiveMs], an ad that is still unshown expires. */
    fun expireAfter(adObject: AdObject, timeToLiveMs: Long) {
        // The timer belongs to the player's scope, so the end of a show cancels it.
        scope.launch {
            delay(timeToLiveMs)
            // Only a LOADED ad becomes EXPIRED. An ad in any other state is left alone, so an
            // expiry that fires after the state has left LOADED changes nothing.
            adObject.state.compareAndSet(AdObjectState.LOADED, AdObjectState.EXPIRED)
        }
    }

    fun show(adObject: AdObject, showOptions: AndroidShowOptions, listeners: Listeners) {
        val placementId = adObject.placementId
        // Resolved on the caller's thread before the coroutine starts.
        val orientationRepository = ServiceProvider.registry.resolveService<OrientationRepository>()
        val recovererFactory = ServiceProvider.registry.run {
            displayRecovererFactory(resolveService(), resolveService(), resolveService(), context, orientationRepository)
        }
        scope.launch {
            // Collects before the display opens, so that none of its messages is missed.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                // Feeds this player's display messages into the channel the bridge writes to, so
                // both are read in the order they arrived.
                displayMessages.filter { it.opportunityId == opportunityId }.collect { events.send(it) }
            }
            val recoverer = recovererFactory.create(opportunityId, adObject, showOptions, scope)
            // The removal-detection service runs only when there is no recoverer. The finally
            // block stops it under the same condition.
            if (recoverer == null) AdTaskRemovalDetectionService.start(context)
            try {
                // A null activity, or one already collected, makes openDisplay start from the
                // app's context in a new task.
                openDisplay(adObject.activity?.get(), showOptions, orientationRepository)
                val ready = withTimeoutOrNull(DISPLAY_READY_TIMEOUT_MS) {
                    // Reads and discards anything that arrives before DisplayReady, whether page
                    // events or visibility messages.
                    while (events.receive() !is DisplayMessage.DisplayReady) continue
                }
                // On timeout, withTimeoutOrNull returns null. Returning here still runs the
                // finally block, which finishes any display and cancels the scope.
                if (ready == null) {
                    listeners.onError(placementId, UnityAdsShowError.TIMEOUT, "The display did not become ready")
                    return@launch
                }
                // The page starts playing only once the display holds the WebView.
                webView.evaluateJavascript("show()", null)
                // Only the break statements end this loop, or the scope's cancellation.
                // VisibilityChanged and a repeated DisplayReady match no branch and are ignored.
                for (event in events) {
                    when (event) {
                        BridgeEvent.START -> listeners.onStart(placementId)
                        BridgeEvent.CLICK -> listeners.onClick(placementId)
                        BridgeEvent.COMPLETE, BridgeEvent.SKIP -> {
                            listeners.onComplete(
                                placementId,
                                if (event == BridgeEvent.COMPLETE) UnityAdsShowCompletionState.COMPLETED else UnityAdsShowCompletionState.SKIPPED
                            )
                            // A completion ends the show, so bridge calls that come after it are
                            // never read.
                            break
                        }
                        is DisplayMessage.DisplayDestroyed ->
                            if (recoverer?.handleExternalDestroy(adObject.webViewLessLoadingRequiredData != null) != true) {
                                listeners.onError(placementId, UnityAdsShowError.INTERNAL_ERROR, "The display was destroyed")
                                break
                            }
                    }
                }
            } finally {
                // Finishes the display that registered itself, if it is still reachable through
                // the weak reference.
                display?.get()?.finish()
                if (recoverer != null) recoverer.stop() else AdTaskRemovalDetectionService.stop(context)
                // Also cancels the message collector and any pending expiry timer.
                scope.cancel()
            }
        }
    }

    /** Opens the display from [activity], else from the app's context in a new task. */
    private fun openDisplay(activity: Activity?, showOptions: AndroidShowOptions, orientationRepository: OrientationRepository) {
        // A non-activity context cannot start an activity unless the intent carries
        // FLAG_ACTIVITY_NEW_TASK, which is why the flag is added when no activity is given.
        val host = activity ?: context
        host.startActivity(Intent(host, FullScreenWebViewDisplay::class.java).apply {
            putExtra("opportunityId", opportunityId)
            // The map becomes a JSON string. With null options the extra is left out.
            showOptions.unityAdsShowOptions?.let { putExtra("showOptions", JSONObject(it).toString()) }
            // Passes the requested orientation of the activity that was resumed last, so the
            // display can request the same one.
            putExtra("orientation", orientationRepository.resumedActivityOrientation.value)
            if (activity == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    companion object {
        const val BRIDGE_NAME = "AdPlayerBridge"
        /**
         * How long show() waits for DisplayReady before it reports TIMEOUT.
         */
        private const val DISPLAY_READY_TIMEOUT_MS = 5_000L

        /** What every display tells; buffered, so that a slow collector loses none. */
        val displayMessages = MutableSharedFlow<DisplayMessage>(extraBufferCapacity = 64)
    }
}

/**
 * The page's calls as the player reads them: START and CLICK are relayed, and COMPLETE or SKIP
 * ends the show.
 */
enum class BridgeEvent { START, CLICK, COMPLETE, SKIP }

/** The object that the ad page calls, as [AndroidFullscreenWebViewAdPlayer.BRIDGE_NAME]. */
class AdPlayerBridge internal constructor(private val events: SendChannel<Any>) {
    @JavascriptInterface
    fun start() {
        // UNLIMITED capacity means this does not block the script's thread. The result of trySend
        // is ignored.
        events.trySend(BridgeEvent.START)
    }

    @JavascriptInterface
    fun click() {
        events.trySend(BridgeEvent.CLICK)
    }

    @JavascriptInterface
    fun complete() {
        events.trySend(BridgeEvent.COMPLETE)
    }

    @JavascriptInterface
    fun skip() {
        events.trySend(BridgeEvent.SKIP)
    }
}
