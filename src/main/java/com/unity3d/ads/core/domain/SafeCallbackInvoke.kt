/*
 * Puts the static callback guard behind an object that the service registry hands out and that
 * callers invoke like a function.
 */
package com.unity3d.ads.core.domain

import com.unity3d.services.core.misc.Utilities

/** Calls customer callbacks through [Utilities.wrapCustomerListener]. */
class SafeCallbackInvoke {
    operator fun invoke(block: () -> Unit) = Utilities.wrapCustomerListener(block)
}
