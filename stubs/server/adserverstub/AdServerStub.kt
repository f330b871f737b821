// Stand-in for the ad server that the SDK talks to: an HTTP server on 127.0.0.1 that answers the
// gateway's init, load and diagnostic posts with the gateway protobuf messages. It fills the
// placements it is given with its ad page, and prints and keeps each request it gets.
package adserverstub

import com.google.protobuf.MessageLite
import com.sun.net.httpserver.HttpServer
import com.unity3d.ads.core.network.GatewayClient
import gatewayprotocol.v1.AdOuterClass.AdRequest
import gatewayprotocol.v1.AdOuterClass.AdResponse
import gatewayprotocol.v1.DiagnosticEventOuterClass.DiagnosticEvent
import gatewayprotocol.v1.ErrorOuterClass
import gatewayprotocol.v1.InitializationRequestOuterClass.InitializationRequest
import gatewayprotocol.v1.InitializationResponseOuterClass.FeatureFlags
import gatewayprotocol.v1.InitializationResponseOuterClass.InitializationResponse
import gatewayprotocol.v1.InitializationResponseOuterClass.NativeConfiguration
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class AdServerStub(
    private val filledPlacements: Set<String>,
    private val timeToLiveMs: Long = 3_600_000,
    private val featureFlags: FeatureFlags = FeatureFlags.getDefaultInstance(),
    private val overwriteIntentFlagActivity: Int = 0,
) : AutoCloseable {
    val initRequests = CopyOnWriteArrayList<InitializationRequest>()
    val adRequests = CopyOnWriteArrayList<AdRequest>()
    val diagnosticEvents = CopyOnWriteArrayList<DiagnosticEvent>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        route(GatewayClient.INIT_PATH) { body ->
            val request = InitializationRequest.parseFrom(body).also { initRequests += it }
            println("ad server: init, capabilities ${request.quickCapabilities.android.capabilitiesList}")
            InitializationResponse.newBuilder()
                .setFeatureFlags(featureFlags)
                .setNativeConfiguration(NativeConfiguration.newBuilder().setOverwriteIntentFlagActivity(overwriteIntentFlagActivity))
                .build()
        }
        route(GatewayClient.LOAD_PATH) { body ->
            val request = AdRequest.parseFrom(body).also { adRequests += it }
            println("ad server: load ${request.placementId}, opportunity ${request.opportunityId}")
            if (request.placementId in filledPlacements) {
                AdResponse.newBuilder().setAdMarkup(AD_PAGE).setTimeToLiveMs(timeToLiveMs).build()
            } else {
                AdResponse.newBuilder().setError(
                    ErrorOuterClass.Error.newBuilder()
                        .setCode(ErrorOuterClass.PublicErrorCode.PUBLIC_ERROR_CODE_LOAD_REFUSED)
                        .setMessage("No ad for placement ${request.placementId}")
                ).build()
            }
        }
        route(GatewayClient.DIAGNOSTIC_PATH) { body ->
            val event = DiagnosticEvent.parseFrom(body).also { diagnosticEvents += it }
            println("ad server: diagnostic ${event.name} value=${if (event.hasValue()) event.value else "-"} tags=${event.tagsMap}")
            null
        }
        server.start()
    }

    /** The names of the diagnostic events received so far, in order. */
    fun eventNames(): List<String> = diagnosticEvents.map { it.name }

    override fun close() = server.stop(0)

    private fun route(path: String, answer: (ByteArray) -> MessageLite?) {
        server.createContext(path) { exchange ->
            exchange.use {
                val reply = answer(it.requestBody.readBytes())?.toByteArray() ?: ByteArray(0)
                it.sendResponseHeaders(200, if (reply.isEmpty()) -1 else reply.size.toLong())
                if (reply.isNotEmpty()) it.responseBody.write(reply)
            }
        }
    }

    companion object {
        /** The ad page: the ad player calls show() when the display is up; the buttons end or click the ad. */
        const val AD_PAGE = """<html><body>
<button onclick="AdPlayerBridge.click()">Open the offer</button>
<button onclick="AdPlayerBridge.complete()">Claim the reward</button>
<button onclick="AdPlayerBridge.skip()">Skip</button>
<script>function show() { AdPlayerBridge.start(); }</script>
</body></html>"""
    }
}
