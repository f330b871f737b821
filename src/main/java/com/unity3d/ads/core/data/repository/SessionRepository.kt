/*
 * Keeps the session's feature flags and native configuration. Each starts as the protobuf default
 * instance and is replaced whole when the answer comes; @Volatile makes a replacement visible on
 * every thread.
 */
package com.unity3d.ads.core.data.repository

import gatewayprotocol.v1.InitializationResponseOuterClass.FeatureFlags
import gatewayprotocol.v1.InitializationResponseOuterClass.NativeConfiguration

/** The session's settings from the start's answer; the defaults until it comes. */
class SessionRepository {
    @Volatile
    var featureFlags: FeatureFlags = FeatureFlags.getDefaultInstance()

    @Volatile
    var nativeConfiguration: NativeConfiguration = NativeConfiguration.getDefaultInstance()
}
