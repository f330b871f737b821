package com.unity3d.services

import com.unity3d.ads.UnityAdsShowOptions
import com.unity3d.ads.core.data.model.Listeners

class UnityAdsSDK {
    fun show(placementId: String, showOptions: UnityAdsShowOptions, listeners: Listeners) {
        throw NotImplementedError("Show comes with issue 5")
    }
}
