/*
 * Sends one protobuf message per call to the ad server over HTTP and returns the answer's raw
 * bytes for the caller to parse. The companion holds the endpoint paths that callers pass in.
 */
package com.unity3d.ads.core.network

import com.google.protobuf.MessageLite
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Talks to the ad server: one POST of a protobuf message a call, answered with one. */
class GatewayClient(private val gatewayUrl: String, private val ioDispatcher: CoroutineDispatcher) {
    /** Sends [request] to [path] off the main thread; gives the answer's bytes, or throws. */
    suspend fun post(path: String, request: MessageLite): ByteArray = withContext(ioDispatcher) {
        // All trailing slashes of the base URL are dropped, so a base ending in '/' plus
        // "/v1/init" does not give a doubled slash.
        val connection = URL(gatewayUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/x-protobuf")
            // The body has to be written before responseCode is read, because reading the code
            // sends the request and waits for the answer.
            connection.outputStream.use { request.writeTo(it) }
            // Any code other than 200, another 2xx included, throws IOException naming the code
            // and the path.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("The gateway answered ${connection.responseCode} to $path")
            }
            connection.inputStream.use { it.readBytes() }
        } finally {
            // Runs whether the call returned or threw, so the connection is released either way.
            connection.disconnect()
        }
    }

    companion object {
        const val INIT_PATH = "/v1/init"
        const val LOAD_PATH = "/v1/load"
        const val DIAGNOSTIC_PATH = "/v1/diagnostic"
        /**
         * Applied separately to connecting and to reading, so one call can wait longer than 10 s
         * in all.
         */
        private const val TIMEOUT_MS = 10_000
    }
}
