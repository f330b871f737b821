/*
 * Builds a named diagnostic event on the caller's thread and posts it to the gateway's diagnostic
 * path in the given scope, without waiting for the post.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.network.GatewayClient
import gatewayprotocol.v1.DiagnosticEventOuterClass.DiagnosticEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Posts a diagnostic event to the gateway in the background; a failed post is dropped. */
class SendDiagnosticEvent(private val gatewayClient: GatewayClient, private val scope: CoroutineScope) {
    operator fun invoke(
        event: String,
        value: Double? = null,
        tags: Map<String, String>? = null,
        adObject: AdObject? = null,
    ) {
        // The value and the tags are set only when given, and an ad object adds its placement id
        // and opportunity id.
        val message = DiagnosticEvent.newBuilder().setName(event).apply {
            value?.let { setValue(it) }
            tags?.let { putAllTags(it) }
            adObject?.let {
                placementId = it.placementId
                opportunityId = it.opportunityId
            }
        }.build()
        // The launch returns at once; runCatching drops any failure of the post and the answer's
        // bytes are ignored, so the caller never learns the outcome.
        scope.launch {
            runCatching { gatewayClient.post(GatewayClient.DIAGNOSTIC_PATH, message) }
        }
    }
}
