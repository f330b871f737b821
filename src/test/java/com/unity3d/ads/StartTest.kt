/*
 * Checks the SDK's start against one stub server shared by the whole class, whose init answer
 * turns recovery on and carries a nonzero intent-flag value. The tests cover the capabilities sent
 * in the init request, the answer becoming the session's settings, the WebView probe's reports of
 * success and failure, and a warm-up that runs once even when invoked twice and reports its
 * failure. Every WebView passes through RecordingShadowWebView, so a test can reach the probe's
 * WebView although the SDK creates it.
 */
package com.unity3d.ads

import adserverstub.AdServerStub
import android.content.pm.ProviderInfo
import com.unity3d.ads.adplayer.probe.ProbeJavascriptInterface
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidWarmNonInitSignals
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.capability.WorkManagerCapabilitiesChecker
import com.unity3d.ads.core.log.Logger
import com.unity3d.ads.core.network.GatewayClient
import com.unity3d.services.core.di.ServiceKey
import com.unity3d.services.core.di.ServiceProvider
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability
import gatewayprotocol.v1.InitializationResponseOuterClass.FeatureFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowWebView::class])
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetWebViews() = RecordingShadowWebView.webViews.clear()

    companion object {
        /** One server for the class: the warm-up is once per process, so its event comes with the first start. */
        private val server = AdServerStub(
            emptySet(),
            featureFlags = FeatureFlags.newBuilder().setRecoverFullscreenDisplayEnabled(true).build(),
            overwriteIntentFlagActivity = 0x10000000,
        )
    }

    /**
     * The first diagnostic event with this name that the server received, or null.
     */
    private fun event(name: String) = server.diagnosticEvents.firstOrNull { it.name == name }

    @Test
    fun initializeSendsTheCapabilitiesAndTheAnswerBecomesTheSessions() {
        // Registers a provider in the app's package under the checker's class-name constant, so
        // the checker finds it.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = app.packageName
            name = WorkManagerCapabilitiesChecker.STARTUP_PROVIDER_CLASS
        })
        UnityAds.initialize(app, server.url)
        // The session is resolved by an explicit key once initialize has registered it.
        val session = ServiceProvider.registry.resolveService<SessionRepository>(ServiceKey(instanceClass = SessionRepository::class))
        // The defaults hold 0 here, so a nonzero value means the server's answer has been applied.
        awaitUntil { session.nativeConfiguration.overwriteIntentFlagActivity != 0 }

        // last() is used because the shared server keeps the requests of every test; exactly this
        // one capability must be sent.
        assertEquals(listOf(Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER), server.initRequests.last().quickCapabilities.android.capabilitiesList)
        assertTrue(session.featureFlags.recoverFullscreenDisplayEnabled)
        // The event is posted in the background, so the test waits for it instead of asserting at
        // once.
        awaitUntil { event("native_warm_non_init_signals_success_time") != null }
    }

    @Test
    fun theProbeReportsItsTimeWhenThePageCallsBack() {
        UnityAds.initialize(app, server.url)
        // The probe's WebView is found by the name of its JavaScript interface.
        awaitUntil { RecordingShadowWebView.webViews["WVProbe"] != null }
        val probe = shadowOf(RecordingShadowWebView.webViews["WVProbe"]).getJavascriptInterface("WVProbe")
        (probe as ProbeJavascriptInterface).onSuccess()

        awaitUntil { event("native_webview_probe_time") != null }
        // The reported time must not be negative.
        assertTrue(event("native_webview_probe_time")!!.value >= 0)
    }

    @Test
    fun aMainFrameErrorGivesTheFailureWithTheClientsReason() {
        UnityAds.initialize(app, server.url)
        awaitUntil { RecordingShadowWebView.webViews["WVProbe"] != null }
        val webView = RecordingShadowWebView.webViews["WVProbe"]!!
        // Sends the client a main-frame error; its description must become the failure's "reason"
        // tag.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "about:blank")

        awaitUntil { event("native_webview_probe_failure") != null }
        assertEquals("net::ERR_NAME_NOT_RESOLVED", event("native_webview_probe_failure")!!.tagsMap["reason"])
    }

    @Test
    fun aFailedWarmUpIsReportedAndASecondInvokeDoesNotRunIt() {
        var warmUps = 0
        // A data source whose warm-up counts its calls and then throws; fetch is never expected to
        // run.
        val failing = object : PrivacyDeviceInfoDataSource {
            override fun warmUp() {
                warmUps++
                throw IllegalStateException("no content resolver")
            }

            override fun fetch() = throw UnsupportedOperationException()
        }
        // Builds the warm-up by hand with its own scope and sender, outside the registry.
        val scope = CoroutineScope(Dispatchers.IO)
        val send = SendDiagnosticEvent(GatewayClient(server.url, Dispatchers.IO), scope)
        val warmUp = AndroidWarmNonInitSignals(scope, Dispatchers.IO, failing, send, Logger)
        warmUp()
        // The second invoke must not run the warm-up again.
        warmUp()

        awaitUntil { event("native_warm_non_init_signals_failure_time") != null }
        // Gives a late second run or a second event 200 ms to appear before the counts are
        // checked.
        Thread.sleep(200)
        assertEquals(1, warmUps)
        // Exactly one failure event reaches the server, even though invoke was called twice.
        assertEquals(1, server.eventNames().count { it == "native_warm_non_init_signals_failure_time" })
    }
}
