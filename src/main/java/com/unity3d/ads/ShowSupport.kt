/*
 * Helpers for a show. One saves the show's extras as strings in a named preferences file. One
 * chooses which activity hosts the display and reports any fallback through a diagnostic event.
 * One turns a public error code into a message for the app.
 */
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import gatewayprotocol.v1.ErrorOuterClass.PublicErrorCode

/**
 * The name of the preferences file that commitExtras writes to.
 */
internal const val SHOW_EXTRAS_PREFERENCES = "unityads-show-extras"

/** Saves the show's extras, as text, to the SDK's preferences of the current activity, else of [context]. */
internal fun commitExtras(context: Context, currentActivity: Activity?, configuration: ShowConfiguration?) {
    val extras = configuration?.extras.orEmpty()
    // With null or empty extras nothing is written and no preferences file is opened.
    if (extras.isEmpty()) return
    val editor = (currentActivity ?: context).getSharedPreferences(SHOW_EXTRAS_PREFERENCES, Context.MODE_PRIVATE).edit()
    // Every value is stored as its toString(), so {"level" to 3} is saved as the string "3". Keys
    // that are absent from this show's extras keep whatever an earlier write left.
    extras.forEach { (key, value) -> editor.putString(key, value.toString()) }
    // commit() writes synchronously, so the extras are saved before the show goes on.
    editor.commit()
}

/** [context] when it is an activity, else the current activity; a diagnostic tells of either fallback. */
@Suppress("UNUSED_PARAMETER")
internal fun resolveEffectiveActivity(
    context: Context,
    currentActivity: Activity?,
    adObject: AdObject,
    sendDiagnosticEvent: SendDiagnosticEvent,
    sessionRepository: SessionRepository,
): Activity? {
    // No diagnostic is sent when the context is already an activity.
    if (context is Activity) return context
    // With an Application context and a resumed activity, this sends
    // "native_show_activity_fallback" and returns that activity. With no activity it sends
    // "native_show_activity_missing" and returns null.
    sendDiagnosticEvent(
        if (currentActivity != null) "native_show_activity_fallback" else "native_show_activity_missing",
        adObject = adObject,
    )
    return currentActivity
}

/**
 * Three codes get their own message, and every other code, including new ones, falls back to the
 * internal-error message.
 */
internal fun getShowErrorMsg(code: PublicErrorCode): String = when (code) {
    PublicErrorCode.PUBLIC_ERROR_CODE_TIMEOUT -> "The ad display did not become ready in time."
    PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_EXPIRED -> "The ad expired before it was shown."
    PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_ALREADY_SHOWN -> "The ad is already being shown."
    else -> "The ad could not be shown due to an internal error."
}
