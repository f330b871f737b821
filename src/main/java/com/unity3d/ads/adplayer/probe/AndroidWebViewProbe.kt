package com.unity3d.ads.adplayer.probe

import android.content.Context
import android.webkit.WebView

import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.extensions.elapsedMillis

import java.util.concurrent.atomic.AtomicReference

import kotlin.time.TimeSource

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Android WebView probe for checking whether a WebView can be created and run JavaScript
 * on the device at runtime. The outcome is only reported as a diagnostic event.
 *
 * @property context Context for WebView initialization.
 * @property sendDiagnosticEvent Callback to send diagnostic events.
 * @property sdkScope Coroutine scope for the probe execution.
 * @property mainDispatcher Main dispatcher for UI thread operations.
 * @property ioDispatcher IO dispatcher for background operations.
 */
public class AndroidWebViewProbe(
    private val context: Context,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val sdkScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher
) : WebViewProbe {

    /**
     * Executes the probe to test WebView functionality.
     *
     * This function performs the following:
     * 1. Initializes a WebView and executes some JavaScript.
     * 2. Measures the time taken to execute the JavaScript.
     * 3. Sends diagnostic events with success time or failure reason.
     */
    private suspend fun runProbe() {
        val result = CompletableDeferred<Unit>() // Used to signal success from JavaScript.
        val errorReason = AtomicReference<String?>() // Holds error reason on failure.
        val start = TimeSource.Monotonic.markNow() // Start measuring the time.
        var view: WebView? = null

        try {
            val webView = WebView(context).apply {
                settings.javaScriptEnabled = true
                // Registered before loadData so the page script finds WVProbe when it runs.
                addJavascriptInterface(ProbeJavascriptInterface(result), "WVProbe")
                // Reports load errors of the main frame.
                webViewClient = ProbeWebViewClient(
                    errorReason = errorReason,
                    result = result
                )
            }

            // Kept before loading so the finally block can destroy the view even if loadData
            // throws.
            view = webView
            webView.loadData(
                "<html><script>if(1+1===2){WVProbe.onSuccess();}</script></html>",
                "text/html",
                "UTF-8",
            )

            // If JavaScript doesn't execute within 5 seconds, -1 is reported as the time.
            val time = withTimeoutOrNull(5_000) { result.await() }?.let {
                // Reached only when JavaScript completed result; timing starts before WebView
                // creation, so setup time is included.
                elapsedMillis(start.elapsedNow())
            } ?: -1.0

            // The diagnostic send runs off the main thread.
            withContext(ioDispatcher) {
                sendDiagnosticEvent("native_webview_probe_time", time)
            }
        } catch (exception: Exception) {
            // A main-frame load error completes result exceptionally, so await throws here; the
            // client's description is preferred over the exception message.
            val reason = errorReason.get() ?: exception.message ?: "unknown"
            withContext(ioDispatcher) {
                sendDiagnosticEvent(
                    "native_webview_probe_failure",
                    null,
                    mapOf("reason" to reason)
                )
            }
        } finally {
            // The WebView is never shown, so release its JavaScript interface and destroy it.
            view?.removeJavascriptInterface("WVProbe")
            view?.destroy()
        }
    }

    override fun invoke() {
        // WebView must be created and used on the main thread; invoke returns at once without
        // waiting for the probe.
        sdkScope.launch(mainDispatcher) {
            runProbe()
        }
    }
}
