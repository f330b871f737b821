// Stand-in for the third-party ad SDK class com.yandex.mobile.ads.banner.BannerAdView, which no registry here serves: empty, for C1 to compile.
package com.yandex.mobile.ads.banner;

/**
 * A plain class, while the SDK's BannerAdView is an Android view.
 */
public class BannerAdView {}
