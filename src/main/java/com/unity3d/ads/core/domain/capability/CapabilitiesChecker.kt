/*
 * A fun interface, so a checker can be written as a lambda that returns the capabilities it found.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability

/** Tells which of its capabilities the app has. */
internal fun interface CapabilitiesChecker {
    operator fun invoke(): List<Capability>
}
