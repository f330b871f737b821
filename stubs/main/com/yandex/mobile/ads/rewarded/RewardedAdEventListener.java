// Stand-in for the third-party ad SDK class com.yandex.mobile.ads.rewarded.RewardedAdEventListener, which no registry here serves: empty, for C1 to compile.
package com.yandex.mobile.ads.rewarded;

/**
 * Declares none of the SDK's callbacks, such as onRewarded.
 */
public interface RewardedAdEventListener {}
