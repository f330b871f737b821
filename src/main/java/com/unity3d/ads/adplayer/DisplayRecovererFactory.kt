package com.unity3d.ads.adplayer

import com.unity3d.ads.core.data.model.AdObject

import kotlinx.coroutines.CoroutineScope

/**
 * Creates a [DisplayRecoverer] for a show, or null when none is needed.
 */
fun interface DisplayRecovererFactory {
    /**
     * May return null, so callers must treat recovery as optional per show.
     */
    fun create(
        opportunityId: String,
        adObject: AdObject?,
        showOptions: AndroidShowOptions,
        scope: CoroutineScope,
    ): DisplayRecoverer?
}
