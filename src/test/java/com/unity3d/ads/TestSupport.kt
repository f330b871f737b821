/*
 * Shared helpers for the Robolectric tests: a polling wait that also runs the main looper, a load
 * that collects its answer, the opening of the display a show starts together with its ad page's
 * bridge, a listener that records show callbacks as strings, and a WebView shadow that records
 * WebViews by interface name. Tests drive the main looper themselves, so every wait goes through
 * awaitUntil, which lets posted callbacks run.
 */
package com.unity3d.ads

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.unity3d.ads.adplayer.AdPlayerBridge
import com.unity3d.ads.adplayer.AndroidFullscreenWebViewAdPlayer
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Runs the main looper until [condition] holds, as the app's main thread would; fails after 10 s. */
fun awaitUntil(condition: () -> Boolean) {
    // The deadline is wall-clock time, so main-looper time skipped with idleFor does not count
    // against it.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // check throws IllegalStateException, which fails the test.
        check(System.currentTimeMillis() < deadline) { "timed out waiting" }
        // Runs everything now due on the main looper, such as callbacks that were posted there.
        shadowOf(Looper.getMainLooper()).idle()
        // Lets background work, such as posts to the stub server, make progress between polls.
        Thread.sleep(10)
    }
}

/**
 * Does the host's part of a show: opens the display that the SDK started from [host], as Android
 * would, and gives it with the bridge of its ad page, which a test calls as the page's script would.
 */
fun openStartedDisplay(host: ActivityController<out Activity>): Pair<ActivityController<FullScreenWebViewDisplay>, AdPlayerBridge> {
    // The show starts the display from the host; the wait lasts until that start is recorded.
    awaitUntil { shadowOf(host.get()).peekNextStartedActivity() != null }
    // Pauses the host, as Android does when another activity comes to the front.
    host.pause()
    // nextStartedActivity consumes the recorded intent, so the display is built from the SDK's own
    // intent and taken through setup.
    val display = Robolectric.buildActivity(FullScreenWebViewDisplay::class.java, shadowOf(host.get()).nextStartedActivity).setup()
    // Lets the work posted while the display was set up finish.
    shadowOf(Looper.getMainLooper()).idle()
    // The ad page's WebView must be the first child of the content view, or the cast fails.
    val webView = display.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    // The bridge is the object the player registered under BRIDGE_NAME.
    return display to shadowOf(webView).getJavascriptInterface(AndroidFullscreenWebViewAdPlayer.BRIDGE_NAME) as AdPlayerBridge
}

/** Loads an ad for [placementId] as an app does, and waits for the listener's answer. */
fun loadAd(placementId: String): Pair<RewardedOffersAd?, UnityAdsError?> {
    var answer: Pair<RewardedOffersAd?, UnityAdsError?>? = null
    // The callback only stores the pair; awaitUntil's looper runs let the answer arrive.
    RewardedOffersAd.load(LoadConfiguration(placementId)) { ad, error -> answer = ad to error }
    awaitUntil { answer != null }
    // answer is non-null once awaitUntil returns.
    return answer!!
}

/** Writes down each show callback, as "started", "clicked", "completed COMPLETED" or "failed <code>". */
class RecordingShowListener : RewardedOffersShowListener {
    /**
     * A thread-safe list, so reading it while callbacks add entries does not fail.
     */
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()

    override fun onStarted(ad: RewardedOffersAd) {
        calls += "started"
    }

    override fun onClicked(ad: RewardedOffersAd) {
        calls += "clicked"
    }

    override fun onCompleted(ad: RewardedOffersAd, state: ShowFinishState) {
        // The finish state is printed through its toString, as in "completed COMPLETED".
        calls += "completed $state"
    }

    override fun onFailed(ad: RewardedOffersAd, error: UnityAdsError) {
        calls += "failed ${error.code}"
    }
}

/** Keeps each WebView by the names of the JavaScript interfaces added to it, so a test can reach one it did not make. */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    @Implementation
    override fun addJavascriptInterface(obj: Any, name: String) {
        // Calling super keeps Robolectric's own record, which getJavascriptInterface reads.
        super.addJavascriptInterface(obj, name)
        // A later WebView that uses the same name replaces the earlier one.
        webViews[name] = realView as WebView
    }

    companion object {
        /**
         * Static, so it outlives a single test; StartTest clears it before each test.
         */
        val webViews = java.util.concurrent.ConcurrentHashMap<String, WebView>()
    }
}
