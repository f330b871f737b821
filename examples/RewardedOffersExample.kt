// An example app: it starts the SDK, loads a rewarded offers ad and shows it, with Robolectric as
// the Android host and the ad-server stand-in from stubs/server as the ad server.
package examples

import adserverstub.AdServerStub
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.unity3d.ads.AdExpiredListener
import com.unity3d.ads.LoadConfiguration
import com.unity3d.ads.RewardedOffersAd
import com.unity3d.ads.RewardedOffersShowListener
import com.unity3d.ads.ShowConfiguration
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError
import com.unity3d.ads.awaitUntil
import com.unity3d.ads.openStartedDisplay
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedOffersExample {
    /** The app's activity: it starts the SDK, loads an ad and shows it once loaded. */
    class AppActivity : Activity(), RewardedOffersShowListener {
        /**
         * The show callbacks write this and the test's awaitUntil polls it. Either a completion or
         * a failure sets it, so the test waits for whichever ends the show.
         */
        var finished = false

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The test sets the gateway URL as an intent extra. Without it the !! throws and the
            // activity fails to create.
            UnityAds.initialize(this, intent.getStringExtra("gatewayUrl")!!)
            // Loads the "rewarded" placement, which the stub server was built with, and passes
            // level 3 as an extra. The callback receives either an ad or an error.
            RewardedOffersAd.load(LoadConfiguration("rewarded", mapOf("level" to 3))) { ad, error ->
                println("app: onAdLoaded(ad = $ad, error = $error)")
                ad?.onAdExpired = AdExpiredListener { println("app: onAdExpired") }
                // Runs only when the load produced an ad. On an error, the ?. skips both calls and
                // the app only prints. The activity acts as both the show's host and its listener.
                ad?.show(this, ShowConfiguration("100 gems"), this)
            }
        }

        override fun onStarted(ad: RewardedOffersAd) = println("app: onStarted")

        override fun onClicked(ad: RewardedOffersAd) = println("app: onClicked")

        override fun onCompleted(ad: RewardedOffersAd, state: ShowFinishState) {
            println("app: onCompleted($state): reward the user")
            finished = true
        }

        override fun onFailed(ad: RewardedOffersAd, error: UnityAdsError) {
            println("app: onFailed($error)")
            finished = true
        }
    }

    /**
     * The stub answers for the "rewarded" placement, and use closes it when the test ends, even on
     * failure.
     */
    @Test
    fun run() = AdServerStub(setOf("rewarded")).use { server ->
        val app = Robolectric.buildActivity(AppActivity::class.java, Intent().putExtra("gatewayUrl", server.url)).setup()
        // The host's part: Android opens the display that the SDK started, and the ad page's
        // script calls the bridge as the user watches, clicks the offer and claims the reward.
        val (_, bridge) = openStartedDisplay(app)
        // Each call does what the page's script would do.
        bridge.start()
        bridge.click()
        // complete goes last, because once the player sees a completion it stops reading bridge
        // calls.
        bridge.complete()
        // Blocks until a show callback sets finished.
        awaitUntil { app.get().finished }
        // Brings the app's activity back to resumed once the show is over.
        app.resume()
        // Robolectric's WebView runs no script, so the WebView probe times out after 5 s (-1).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The probe sends this diagnostic only after its wait ends, which is why the looper is
        // advanced first.
        awaitUntil { "native_webview_probe_time" in server.eventNames() }
        println("ad server: diagnostic events received: ${server.eventNames()}")
    }
}
