/*
 * A call with no arguments and no result, so callers learn nothing of how the warm-up went.
 */
package com.unity3d.ads.core.domain

/** Warms the signals that the initialization does not need, off the start's path. */
internal interface WarmNonInitSignals {
    operator fun invoke()
}
