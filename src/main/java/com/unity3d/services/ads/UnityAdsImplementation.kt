package com.unity3d.services.ads

import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.core.domain.InternalLoadListener

class UnityAdsImplementation private constructor() {
    fun load(placementId: String, options: UnityAdsLoadOptions, listener: InternalLoadListener) {
        throw NotImplementedError("Load comes with issue 4")
    }

    companion object {
        private val instance = UnityAdsImplementation()

        @JvmStatic
        fun getInstance(): UnityAdsImplementation = instance
    }
}
