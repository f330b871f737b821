/*
 * A check that is invoked like a function, as in probe(), and that UnityAds.initialize runs once
 * per call.
 */
package com.unity3d.ads.adplayer.probe

/** Checks, in the background, whether a WebView works on this device. */
interface WebViewProbe {
    operator fun invoke()
}
