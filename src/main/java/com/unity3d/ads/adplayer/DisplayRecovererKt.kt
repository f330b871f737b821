/*
 * Supplies a DisplayRecovererFactory that captures shared repositories, the diagnostic sender and
 * the context once, then combines them with each show's opportunity id, ad object and show
 * options. Each create call checks the recover-fullscreen-display feature flag and returns either
 * null or a recoverer.
 */
@file:JvmName("DisplayRecovererKt")

package com.unity3d.ads.adplayer

import android.content.Context

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * Creates a [DisplayRecovererFactory] that constructs and starts a real [DisplayRecoverer] per
 * show when the recover-fullscreen-display feature flag is on. Returns null when disabled.
 */
fun displayRecovererFactory(
    sessionRepository: SessionRepository,
    focusRepository: FocusRepository,
    sendDiagnosticEvent: SendDiagnosticEvent,
    context: Context,
    orientationRepository: OrientationRepository,
): DisplayRecovererFactory = DisplayRecovererFactory { opportunityId, adObject, showOptions, scope ->
    if (!sessionRepository.featureFlags.recoverFullscreenDisplayEnabled) {
        // The flag is read on every create call, so a change applies to later shows without
        // rebuilding the factory.
        null
    } else {
        // The recoverer is started in the caller's scope before it is returned, so callers always
        // receive an already-started instance.
        DisplayRecoverer(
            opportunityId = opportunityId,
            adObject = adObject,
            sessionRepository = sessionRepository,
            focusRepository = focusRepository,
            sendDiagnosticEvent = sendDiagnosticEvent,
            context = context,
            orientationRepository = orientationRepository,
            showOptions = showOptions,
        ).also { it.start(scope) }
    }
}
