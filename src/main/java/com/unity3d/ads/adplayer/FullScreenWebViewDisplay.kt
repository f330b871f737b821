/*
 * The activity that holds an ad player's WebView. At create time it finds the player through the
 * opportunity id in its intent and registers itself as the player's display. It then takes over
 * the WebView and sends its lifecycle messages to the shared flow the player collects.
 */
package com.unity3d.ads.adplayer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import com.unity3d.services.ads.UnityAdsImplementation
import java.lang.ref.WeakReference

/**
 * The full-screen activity that shows an ad player's WebView, and tells the ad player when it is
 * ready, shown, hidden and destroyed.
 */
class FullScreenWebViewDisplay : Activity() {
    /**
     * Empty until onCreate reads it from the intent, and empty when the intent has no id.
     */
    private var opportunityId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        opportunityId = intent.getStringExtra("opportunityId").orEmpty()
        // Without the extra, the orientation is left unspecified.
        requestedOrientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        val adPlayer = UnityAdsImplementation.getInstance().getAdObject(opportunityId)?.adPlayer
        // Without a player there is nothing to show, so the display closes itself.
        if (adPlayer == null) {
            finish()
            return
        }
        // A weak reference lets the player finish this display without keeping it alive.
        adPlayer.display = WeakReference(this)
        // A display destroyed from outside may still hold the WebView.
        (adPlayer.webView.parent as? ViewGroup)?.removeView(adPlayer.webView)
        setContentView(adPlayer.webView)
        // Sent last, after the display is registered, so the player can finish the display once it
        // sees this message.
        send(DisplayMessage.DisplayReady(opportunityId))
    }

    override fun onResume() {
        super.onResume()
        send(DisplayMessage.VisibilityChanged(opportunityId, true))
    }

    override fun onPause() {
        super.onPause()
        send(DisplayMessage.VisibilityChanged(opportunityId, false))
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is also sent when onCreate finished early because no player was found.
        send(DisplayMessage.DisplayDestroyed(opportunityId))
    }

    private fun send(message: DisplayMessage) {
        // Does not suspend. The result is ignored, so a message is lost when no one is collecting
        // or the buffer is full.
        AndroidFullscreenWebViewAdPlayer.displayMessages.tryEmit(message)
    }
}
