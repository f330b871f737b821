/*
 * The messages a display sends about its own lifecycle, each tagged with an opportunity id so that
 * every player picks out its own messages from the shared flow. The file also holds the show
 * options that go into the display's intent.
 */
package com.unity3d.ads.adplayer

/** What [FullScreenWebViewDisplay] tells the ad player of the display for [opportunityId]. */
sealed class DisplayMessage(val opportunityId: String) {
    /**
     * Sent once the WebView is the display's content. The player waits for this before it calls
     * show().
     */
    class DisplayReady(opportunityId: String) : DisplayMessage(opportunityId)

    class VisibilityChanged(opportunityId: String, val isVisible: Boolean) : DisplayMessage(opportunityId)

    /**
     * Sent from onDestroy. The player either lets its recoverer handle it or ends the show with
     * INTERNAL_ERROR.
     */
    class DisplayDestroyed(opportunityId: String) : DisplayMessage(opportunityId)
}

/** The show's options as the display's intent carries them. */
class AndroidShowOptions(val unityAdsShowOptions: Map<String, Any?>? = null)
