// Stand-in for the third-party ad SDK class com.yandex.mobile.ads.interstitial.InterstitialAd, which no registry here serves: empty, for C1 to compile.
package com.yandex.mobile.ads.interstitial;

/**
 * Has no show or listener methods, unlike the SDK's InterstitialAd.
 */
public class InterstitialAd {}
