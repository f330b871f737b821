/*
 * Declares the suspending contract for opening a destination from an ad, with a view intent action
 * by default and a Boolean result.
 */
package com.unity3d.ads.core.domain

import android.content.Intent
import com.unity3d.ads.core.data.model.AdObject

internal interface HandleOpenUrl {
    suspend operator fun invoke(
        adObject: AdObject,
        origin: String,
        destination: String,
        action: String = Intent.ACTION_VIEW,
        identifiers: Map<String, Any>? = null,
        reportClickTracking: Boolean = false
    ): Boolean
}
