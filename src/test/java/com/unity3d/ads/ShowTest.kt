/*
 * Drives whole rewarded shows through the public API. Each test starts the SDK against a stub
 * server that fills "rewarded" for 60 s, opens a host activity, loads an ad, shows it, and then
 * plays both the host and the ad page by hand. The tests check the relayed callbacks and the
 * watcher service, refusals of expired and already showing ads, the timeout of a display that
 * never opens, and how a display destroyed during a show ends with and without the server's
 * recovery flag.
 */
package com.unity3d.ads

import adserverstub.AdServerStub
import android.app.Activity
import android.os.Looper
import com.unity3d.ads.adplayer.AdTaskRemovalDetectionService
import gatewayprotocol.v1.ErrorOuterClass.PublicErrorCode
import gatewayprotocol.v1.InitializationResponseOuterClass.FeatureFlags
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ShowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Records only the callbacks of the show under test; a show whose callbacks should be ignored
     * gets its own listener.
     */
    private val listener = RecordingShowListener()
    /**
     * Set by loadedAd, so every test must call loadedAd, or else stopServer throws on reading it.
     */
    private lateinit var server: AdServerStub
    private lateinit var host: ActivityController<Activity>

    @After
    fun stopServer() = server.close()

    /** Starts against a server with the recovery flag [recovery], opens the app's activity and loads an ad. */
    private fun loadedAd(recovery: Boolean = false): RewardedOffersAd {
        // The flag goes into the server's init answer, which becomes the session's feature flags.
        val flags = FeatureFlags.newBuilder().setRecoverFullscreenDisplayEnabled(recovery).build()
        server = AdServerStub(setOf("rewarded"), timeToLiveMs = 60_000, featureFlags = flags)
        UnityAds.initialize(app, server.url)
        // setup() takes the activity through create, start and resume, so it is the resumed host
        // the show starts from.
        host = Robolectric.buildActivity(Activity::class.java).setup()
        return loadAd("rewarded").first!!
    }

    @Test
    fun aShowRelaysThePagesCallsAndEnds() {
        loadedAd().show(host.get(), ShowConfiguration("gems", mapOf("level" to 3)), listener)
        val (display, bridge) = openStartedDisplay(host)
        // Once the display is open the watcher service has been started; nextStartedService
        // consumes that record.
        assertEquals(AdTaskRemovalDetectionService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Each call stands for the ad page's script calling the bridge.
        bridge.start()
        bridge.click()
        bridge.complete()
        // The callbacks are delivered through the main looper, so the test waits until all three
        // are recorded.
        awaitUntil { listener.calls.size == 3 }

        assertEquals(listOf("started", "clicked", "completed COMPLETED"), listener.calls)
        // Completing the ad finishes the display activity.
        assertTrue(display.get().isFinishing)
        // Completion also stops the watcher service again.
        assertEquals(AdTaskRemovalDetectionService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun anExpiredAdIsRefused() {
        val ad = loadedAd()
        // 61 s passes the 60 s time to live, so the ad is already expired when show is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        ad.show(host.get(), null, listener)
        awaitUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("failed ${PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_EXPIRED.number}"), listener.calls)
    }

    @Test
    fun anAdShowingIsNotShownAgain() {
        val ad = loadedAd()
        // A throwaway listener takes the first show's callbacks, so `listener` sees only the
        // second show's.
        ad.show(host.get(), null, RecordingShowListener())
        // The display's start shows that the first show has already moved the ad to SHOWING.
        awaitUntil { shadowOf(host.get()).peekNextStartedActivity() != null }
        // This second show loses the claim on the ad and, since the ad is not expired, is refused
        // as already shown.
        ad.show(host.get(), null, listener)
        awaitUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("failed ${PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_ALREADY_SHOWN.number}"), listener.calls)
    }

    @Test
    fun aDisplayThatIsNotReadyInTimeEndsTheShow() {
        loadedAd().show(host.get(), null, listener)
        // The display activity is started but never built, so it can never become ready.
        awaitUntil { shadowOf(host.get()).peekNextStartedActivity() != null }
        // The assertion follows directly, so the timeout failure must be delivered while the
        // looper idles through these 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("failed ${PublicErrorCode.PUBLIC_ERROR_CODE_TIMEOUT.number}"), listener.calls)
    }

    @Test
    fun withRecoveryADisplayDestroyedMidShowIsReopenedAndTheShowGoesOn() {
        // The recovery flag is on in this test only.
        loadedAd(recovery = true).show(host.get(), null, listener)
        val (display, bridge) = openStartedDisplay(host)
        assertEquals("the recoverer watches for a removed task", AdTaskRemovalDetectionService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        bridge.start()
        // Destroys the display from outside while the show is running.
        display.pause().stop().destroy()
        // Resuming the host gives the recoverer a foreground activity to reopen the display from.
        host.resume()
        // The reopened display gets a new page and bridge; completing the ad there ends the show.
        openStartedDisplay(host).second.complete()
        awaitUntil { listener.calls.size == 2 }

        // No failure is reported and "started" is not repeated, so the show continues across the
        // reopening.
        assertEquals(listOf("started", "completed COMPLETED"), listener.calls)
        // The success diagnostic goes out in the background, so the test waits for it to reach the
        // server.
        awaitUntil { server.eventNames().contains("native_show_display_recovery_success") }
    }

    @Test
    fun withoutRecoveryADisplayDestroyedMidShowEndsItWithAnInternalError() {
        loadedAd().show(host.get(), null, listener)
        val (display, bridge) = openStartedDisplay(host)
        bridge.start()
        // The same outside destroy, this time with the flag off.
        display.pause().stop().destroy()
        awaitUntil { listener.calls.size == 2 }
        // The show ends after "started" with the internal show error, and no completion follows.
        assertEquals(listOf("started", "failed ${PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL.number}"), listener.calls)
    }
}
