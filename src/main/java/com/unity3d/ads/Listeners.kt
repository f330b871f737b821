/*
 * The callbacks an app implements for a rewarded offers ad. A load reports through a single
 * LoadListener, an expiry through AdExpiredListener, and a show through
 * RewardedOffersShowListener, whose onCompleted or onFailed marks the end of the show.
 * ShowFinishState tells a completed show from a skipped one.
 */
package com.unity3d.ads

/** Told the result of a load: the ad and a null error, or a null ad and the error. */
fun interface LoadListener<T> {
    /**
     * A fun interface, so an app can pass a lambda, as the example's load call does.
     */
    fun onAdLoaded(ad: T?, error: UnityAdsError?)
}

/** Told once when a loaded ad expires unshown. */
fun interface AdExpiredListener<T> {
    fun onAdExpired(ad: T)
}

interface RewardedOffersShowListener {
    fun onStarted(ad: RewardedOffersAd)

    fun onClicked(ad: RewardedOffersAd)

    /**
     * The example treats this call and onFailed alike as the end of the show.
     */
    fun onCompleted(ad: RewardedOffersAd, state: ShowFinishState)

    fun onFailed(ad: RewardedOffersAd, error: UnityAdsError)
}

/**
 * The two ways a show can finish without an error.
 */
enum class ShowFinishState {
    COMPLETED,
    SKIPPED,
}
