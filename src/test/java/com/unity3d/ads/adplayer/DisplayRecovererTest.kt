/*
 * Checks each reason why a display destroyed from outside is not recovered. It calls
 * handleExternalDestroy on a DisplayRecoverer built by hand and reads the reason tag of the
 * failure event the stub server receives. The recoverer gets a fresh session with default flags, a
 * focus repository the tests set, a sender that posts from the main scope, and an ad object
 * without a player. The cases are a removed task, a display hidden too long, no activity coming to
 * the front, a foreground activity other than the ad's host, and a reopened display that never
 * confirms.
 */
package com.unity3d.ads.adplayer

import adserverstub.AdServerStub
import android.app.Activity
import android.os.Looper
import com.unity3d.ads.awaitUntil
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.LoadAdType
import com.unity3d.ads.core.data.model.LoadConfigurationInternal
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.FocusState
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.network.GatewayClient
import java.lang.ref.WeakReference
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The reasons for which a display destroyed from outside is not recovered. */
@RunWith(RobolectricTestRunner::class)
class DisplayRecovererTest {
    /**
     * Serves only to collect diagnostic events, since no placement is filled.
     */
    private val server = AdServerStub(emptySet())
    /**
     * A Main scope, so the recoverer's coroutines run on the looper that the tests drive.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val focusRepository = FocusRepository()
    /**
     * An ad object with opportunity id "opportunity", placement "rewarded" and no player.
     */
    private val adObject = AdObject("opportunity", "rewarded", LoadConfigurationInternal("rewarded", null, null, null, mutableMapOf(), LoadAdType.REWARDED_OFFERS), null)
    /**
     * Takes the same opportunity id as the ad object, which is also the id the display messages
     * carry.
     */
    private val recoverer = DisplayRecoverer(
        "opportunity", adObject, SessionRepository(), focusRepository,
        SendDiagnosticEvent(GatewayClient(server.url, Dispatchers.IO), scope),
        RuntimeEnvironment.getApplication(), OrientationRepository(), AndroidShowOptions(),
    )

    @After
    fun stopServer() = server.close()

    private fun activity() = Robolectric.buildActivity(Activity::class.java).get()

    /** Runs the destroy handling, letting [wait] pass on the main looper, and gives the failure's reason. */
    private fun failureReason(wait: Duration = Duration.ZERO): String? {
        // async runs the suspend call on the main scope while the test drives the looper; its
        // result tells whether the display was recovered.
        val recovered = scope.async { recoverer.handleExternalDestroy(isWebViewLess = false) }
        // Moves the main looper's clock forward, so timeouts waiting inside the handling can fire.
        shadowOf(Looper.getMainLooper()).idleFor(wait)
        // Waits for both the result and the failure event, which is posted in the background and
        // arrives later.
        awaitUntil { recovered.isCompleted && "native_show_display_recovery_failure" in server.eventNames() }
        // false means the display was not recovered.
        assertFalse(recovered.getCompleted())
        // single() also requires exactly one failure event.
        return server.diagnosticEvents.single { it.name == "native_show_display_recovery_failure" }.tagsMap["reason"]
    }

    @Test
    fun aRemovedTask() {
        // A removal marked before the handling starts fails it at once, with no waiting.
        AdTaskRemovalDetectionService.markTaskRemoved()
        assertEquals("task_removed", failureReason())
    }

    @Test
    fun aDisplayHiddenLongerThanTheMaximumBackgroundAge() {
        // Starts the recoverer watching display messages; idle lets it begin before the message
        // below is sent.
        recoverer.start(scope)
        shadowOf(Looper.getMainLooper()).idle()
        // Reports the ad's display as hidden.
        AndroidFullscreenWebViewAdPlayer.displayMessages.tryEmit(DisplayMessage.VisibilityChanged("opportunity", false))
        // 31 s hidden must pass the maximum background age.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("background_age_exceeded", failureReason())
    }

    @Test
    fun noActivityComingToTheForeground() {
        // No focus is ever set, so 6 s pass with no activity in the foreground.
        assertEquals("foreground_timeout", failureReason(Duration.ofSeconds(6)))
    }

    @Test
    fun anotherActivityThanTheAdsHostInTheForeground() {
        // Each activity() call builds a new activity, so the host and the focused activity differ.
        adObject.activity = WeakReference(activity())
        focusRepository.focusState.value = FocusState.Focused(WeakReference(activity()))
        assertEquals("host_mismatch", failureReason())
    }

    @Test
    fun aReopenedDisplayThatNeverConfirms() {
        // An activity is in the foreground, but no reopened display confirms within the 6 s.
        focusRepository.focusState.value = FocusState.Focused(WeakReference(activity()))
        assertEquals("confirm_timeout", failureReason(Duration.ofSeconds(6)))
    }
}
