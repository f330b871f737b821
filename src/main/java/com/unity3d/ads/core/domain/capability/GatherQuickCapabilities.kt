/*
 * Builds the Android quick-capabilities message for the initialization request; StartTest checks
 * its capability list on the server's side.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass

/** Gives the quick capabilities that the initialization request carries. */
internal interface GatherQuickCapabilities {
    operator fun invoke(): InitializationRequestOuterClass.QuickCapabilities.Android
}
