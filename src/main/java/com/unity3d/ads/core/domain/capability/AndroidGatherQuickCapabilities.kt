/*
 * Builds the Android quick-capabilities message on first invoke from all checkers' merged results,
 * then returns that cached message.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass

internal class AndroidGatherQuickCapabilities(
    private val checkers: List<CapabilitiesChecker>,
) : GatherQuickCapabilities {
    private val capabilities: InitializationRequestOuterClass.QuickCapabilities.Android by lazy {
        InitializationRequestOuterClass.QuickCapabilities.Android.newBuilder().apply {
            // distinct drops a capability reported by several checkers, keeping first-seen order.
            addAllCapabilities(checkers.flatMap { it() }.distinct())
        }.build()
    }

    override operator fun invoke(): InitializationRequestOuterClass.QuickCapabilities.Android = capabilities
}
