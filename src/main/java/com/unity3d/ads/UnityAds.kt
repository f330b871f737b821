package com.unity3d.ads

import android.content.Context

object UnityAds {
    @JvmStatic
    fun initialize(context: Context, gatewayUrl: String) {
        throw NotImplementedError("The start comes with issue 3")
    }

    enum class UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED,
    }

    enum class UnityAdsShowError {
        INTERNAL_ERROR,
        TIMEOUT,
        EXPIRED,
        ALREADY_SHOWING,
    }
}
