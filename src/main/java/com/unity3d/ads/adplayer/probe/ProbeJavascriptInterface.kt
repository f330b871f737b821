package com.unity3d.ads.adplayer.probe

import android.webkit.JavascriptInterface

import kotlinx.coroutines.CompletableDeferred

/**
 * Interface providing a JavaScript callback for successful WebView diagnostic execution.
 *
 * This interface is added to the WebView and allows JavaScript to notify the
 * Android side when a specific operation is completed successfully.
 *
 * @property result CompletableDeferred to signal that the JavaScript call was successful.
 */
internal class ProbeJavascriptInterface(private val result: CompletableDeferred<Unit>) {
    /**
     * Without this annotation the method is not callable from page JavaScript.
     */
    @JavascriptInterface
    fun onSuccess() {
        // Only the first completion counts, so a repeated call or a call after an error changes
        // nothing.
        result.complete(Unit)
    }
}
