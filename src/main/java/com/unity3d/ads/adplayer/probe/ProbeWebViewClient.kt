package com.unity3d.ads.adplayer.probe

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred

/**
 * WebViewClient for checking error during JavaScript execution.
 *
 * @property errorReason AtomicReference used to store any error messages encountered.
 * @property result CompletableDeferred to signal that an error occurred.
 */
internal class ProbeWebViewClient(
    private val errorReason: AtomicReference<String?>,
    private val result: CompletableDeferred<Unit>
) : WebViewClient() {

    /**
     * Older overload with no main-frame check, so any reported error fails the probe.
     */
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String,
    ) {
        // Set before completing, so the probe's catch block can read the reason once await throws.
        errorReason.set(description)
        result.completeExceptionally(RuntimeException(description))
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        // Subresource errors are ignored; only a main-frame failure fails the probe.
        if (request.isForMainFrame) {
            val description = error.description.toString()
            errorReason.set(description)
            result.completeExceptionally(RuntimeException(description))
        }
    }
}
