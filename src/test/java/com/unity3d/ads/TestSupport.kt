package com.unity3d.ads

import android.os.Looper
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Runs the main looper until [condition] holds, as the app's main thread would; fails after 10 s. */
fun awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Keeps each WebView by the names of the JavaScript interfaces added to it, so a test can reach one it did not make. */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    @Implementation
    override fun addJavascriptInterface(obj: Any, name: String) {
        super.addJavascriptInterface(obj, name)
        webViews[name] = realView as WebView
    }

    companion object {
        val webViews = java.util.concurrent.ConcurrentHashMap<String, WebView>()
    }
}
