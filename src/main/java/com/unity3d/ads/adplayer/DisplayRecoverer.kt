/*
 * Recovers a fullscreen ad display for one opportunity after something outside the ad player
 * destroys it. `start` begins task-removal detection and tracks, from visibility messages, when
 * the display was first hidden. `handleExternalDestroy` then runs a chain of checks: task removal,
 * background age, waiting for a foreground activity and matching the host. If they pass, it
 * relaunches `FullScreenWebViewDisplay` with a reattach extra and waits for its `DisplayReady`
 * message. Each outcome is reported as a diagnostic event, and failures carry a reason tag.
 */
package com.unity3d.ads.adplayer

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.FocusState
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Tries to bring back a fullscreen webview display that was destroyed from outside the ad player.
 *
 * Only one recovery incident is handled at a time, guarded by [incidentInProgress].
 */
class DisplayRecoverer(
    private val opportunityId: String,
    private val adObject: AdObject?,
    private val sessionRepository: SessionRepository,
    private val focusRepository: FocusRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val context: Context,
    private val orientationRepository: OrientationRepository,
    private val showOptions: AndroidShowOptions,
) {
    companion object {
        const val EXTRA_RECOVERY_REATTACH = "isRecoveryReattach"
        /**
         * Each of the two waits (foreground and display confirmation) gets its own timeout, so one
         * attempt can take up to about 10 seconds.
         */
        private const val RECOVERY_TIMEOUT_MS = 5_000L
        const val DEFAULT_MAX_BACKGROUND_AGE_MS = 30_000L
    }

    private val incidentInProgress = AtomicBoolean(false)
    /**
     * 0 means visible or not yet hidden; any other value is the `elapsedRealtime` at which hiding
     * began.
     */
    private val displayHiddenAtMs = AtomicLong(0L)

    /**
     * Handles a display destroyed from outside the ad player. Returns true when an incident
     * is already being handled or the display was recovered; false otherwise.
     */
    suspend fun handleExternalDestroy(isWebViewLess: Boolean): Boolean {
        if (!incidentInProgress.compareAndSet(false, true)) {
            return true
        }

        return try {
            sendDiagnosticEvent("native_show_display_external_destroy", adObject = adObject)

            // This is read before the `isWebViewLess` short-circuit, so it is called on every
            // incident, even those that skip recovery.
            val taskRemoved = AdTaskRemovalDetectionService.consumeTaskRemoved()
            !isWebViewLess && attemptDisplayRecovery(taskRemoved)
        } catch (cancellationException: CancellationException) {
            throw cancellationException
        } catch (throwable: Throwable) {
            false
        } finally {
            // The flag is cleared once the incident ends, however it ends, so a later destroy can
            // start a new incident.
            incidentInProgress.set(false)
        }
    }

    private suspend fun attemptDisplayRecovery(taskRemoved: Boolean): Boolean {
        sendDiagnosticEvent("native_show_display_recovery_attempt", adObject = adObject)

        if (adObject?.webViewLessLoadingRequiredData != null) {
            fail("webview_less_unsupported")
            return false
        }

        if (taskRemoved) {
            fail("task_removed")
            return false
        }

        val hiddenAt = displayHiddenAtMs.get()
        // With no recorded hide time the age check is skipped. Example: hidden at 100000 ms and
        // now 135000 ms gives elapsed 35000, which is over the 30000 default, so this fails with
        // `background_age_exceeded`.
        if (hiddenAt != 0L) {
            val elapsed = SystemClock.elapsedRealtime() - hiddenAt
            if (elapsed > maxBackgroundAgeMs()) {
                fail("background_age_exceeded")
                return false
            }
        }

        // This takes the first focused activity that is not the display itself; states whose weak
        // reference has been cleared are skipped.
        val foregrounded = withTimeoutOrNull(RECOVERY_TIMEOUT_MS) {
            focusRepository.focusState
                .mapNotNull { state ->
                    (state as? FocusState.Focused)?.activity?.get()
                        ?.takeIf { it !is FullScreenWebViewDisplay }
                }
                .first()
        } ?: run {
            fail("foreground_timeout")
            return false
        }

        val hostActivity = adObject?.activity?.get()
        // Without a known host activity, any foregrounded activity is accepted; otherwise it must
        // be the very same instance.
        if (hostActivity != null && hostActivity !== foregrounded) {
            fail("host_mismatch")
            return false
        }

        val displayMessage = withTimeoutOrNull(RECOVERY_TIMEOUT_MS) {
            coroutineScope {
                val listenerStarted = CompletableDeferred<Unit>()
                val displayReady = async {
                    AndroidFullscreenWebViewAdPlayer.displayMessages
                        .onStart { listenerStarted.complete(Unit) }
                        .first { it is DisplayMessage.DisplayReady && it.opportunityId == opportunityId }
                }
                // Wait until the listener is collecting so the DisplayReady reply is not missed.
                listenerStarted.await()

                // The foregrounded activity is the context used to start the display.
                if (launchDisplay(foregrounded).isFailure) {
                    // The listener is cancelled so `coroutineScope` can finish; a failed launch
                    // yields null and is therefore reported as `confirm_timeout`.
                    displayReady.cancel()
                    null
                } else {
                    displayReady.await()
                }
            }
        }
        if (displayMessage != null) {
            sendDiagnosticEvent(
                "native_show_display_recovery_success",
                adObject = adObject
            )
            return true
        } else {
            fail("confirm_timeout")
            return false
        }
    }

    private fun fail(reason: String) {
        sendDiagnosticEvent(
            "native_show_display_recovery_failure",
            adObject = adObject,
            tags = mapOf(
                "reason" to reason,
            )
        )
    }

    /**
     * A flag value of 0 counts as unset, so for example 0 gives 30000 ms and 45000 gives 45000 ms.
     */
    private fun maxBackgroundAgeMs(): Long =
        sessionRepository.featureFlags.recoverFullscreenDisplayMaxBackgroundAgeMs.takeIf { it != 0 }?.toLong()
            ?: DEFAULT_MAX_BACKGROUND_AGE_MS

    private fun getIntent(context: Context, intentFlags: Int): Intent =
        Intent(context, FullScreenWebViewDisplay::class.java).apply {
            putExtra("opportunityId", opportunityId)
            showOptions.unityAdsShowOptions?.let {
                putExtra("showOptions", JSONObject(it).toString())
            }
            addFlags(intentFlags)
            putExtra("orientation", orientationRepository.resumedActivityOrientation.value)
            // This marks the launch as a reattach rather than a fresh show.
            putExtra(EXTRA_RECOVERY_REATTACH, true)
        }

    private fun launchDisplay(context: Context): Result<Unit> {
        // A configured value of 0 falls back to `NEW_TASK | CLEAR_TASK`.
        val intentFlags = sessionRepository.nativeConfiguration
            .overwriteIntentFlagActivity.takeIf { it != 0 }
            ?: (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        return runCatching {
            context.startActivity(getIntent(context, intentFlags))
        }.recoverCatching { error ->
            if (intentFlags == (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
                throw error
            }
            context.startActivity(getIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    fun stop() {
        AdTaskRemovalDetectionService.stop(context)
    }

    fun start(scope: CoroutineScope) {
        AdTaskRemovalDetectionService.start(context)
        // The collection runs until `scope` is cancelled; each call to `start` adds another
        // collector.
        AndroidFullscreenWebViewAdPlayer.displayMessages
            .filterIsInstance<DisplayMessage.VisibilityChanged>()
            .filter { it.opportunityId == opportunityId }
            .onEach { message ->
                if (message.isVisible) {
                    displayHiddenAtMs.set(0L)
                } else {
                    // `compareAndSet` keeps the earliest hide time across repeated hidden
                    // messages, so the age is measured from when hiding began.
                    displayHiddenAtMs.compareAndSet(0L, SystemClock.elapsedRealtime())
                }
            }
            .launchIn(scope)
    }
}
