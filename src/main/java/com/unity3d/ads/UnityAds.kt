/*
 * The SDK's entry point. initialize builds the SDK's services and registers them in the service
 * registry, and it makes the new CurrentActivityDataSource the app's lifecycle listener. It then
 * runs the signal warm-up and the WebView probe. Last, it launches the initialization request as a
 * Deferred, whose reply stores the feature flags and native configuration in the session
 * repository. awaitInitialization lets later calls wait on that Deferred, so initialize must run
 * before them.
 */
package com.unity3d.ads

import android.app.Application
import android.content.Context
import com.unity3d.ads.adplayer.probe.AndroidWebViewProbe
import com.unity3d.ads.core.data.datasource.AndroidPrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidWarmNonInitSignals
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.WarmNonInitSignals
import com.unity3d.ads.core.domain.capability.AndroidGatherQuickCapabilities
import com.unity3d.ads.core.domain.capability.ClassPresenceCapabilitiesChecker
import com.unity3d.ads.core.domain.capability.WorkManagerCapabilitiesChecker
import com.unity3d.ads.core.log.Logger
import com.unity3d.ads.core.network.GatewayClient
import com.unity3d.services.core.di.ServiceProvider
import gatewayprotocol.v1.InitializationRequestOuterClass.InitializationRequest
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities
import gatewayprotocol.v1.InitializationResponseOuterClass.InitializationResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

object UnityAds {
    /**
     * Null until the first initialize. Each initialize replaces it with its own request.
     */
    private var initialization: Deferred<Unit>? = null
    /**
     * Remembers which application holds which lifecycle listener, so that a later initialize can
     * unregister it.
     */
    private var activityCallbacks: Pair<Application, CurrentActivityDataSource>? = null
    /**
     * Kept across initialize calls and made only once per process.
     */
    private var warmNonInitSignals: WarmNonInitSignals? = null

    /**
     * Starts the SDK against the ad server at [gatewayUrl]: registers its services with the app's
     * context, warms the signals, probes the WebView and sends the initialization request. A
     * second call starts over with the new context.
     */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context, gatewayUrl: String) {
        // The application context must be an Application, or the cast throws ClassCastException.
        val application = context.applicationContext as Application
        // SupervisorJob keeps a failed child, such as a failing initialization request, from
        // cancelling the other work in this scope.
        val sdkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val gatewayClient = GatewayClient(gatewayUrl, Dispatchers.IO)
        val sendDiagnosticEvent = SendDiagnosticEvent(gatewayClient, sdkScope)
        val sessionRepository = SessionRepository()
        val focusRepository = FocusRepository()
        val orientationRepository = OrientationRepository()
        val currentActivityDataSource = CurrentActivityDataSource(focusRepository, orientationRepository)
        val privacyDeviceInfoDataSource = AndroidPrivacyDeviceInfoDataSource(application)
        ServiceProvider.registry.apply {
            register(Context::class, application)
            register(GatewayClient::class, gatewayClient)
            register(SendDiagnosticEvent::class, sendDiagnosticEvent)
            register(SessionRepository::class, sessionRepository)
            register(FocusRepository::class, focusRepository)
            register(OrientationRepository::class, orientationRepository)
            register(CurrentActivityDataSource::class, currentActivityDataSource)
        }
        // Unregisters the previous call's listener first, so that two data sources never both
        // receive the lifecycle callbacks.
        activityCallbacks?.let { (app, callbacks) -> app.unregisterActivityLifecycleCallbacks(callbacks) }
        application.registerActivityLifecycleCallbacks(currentActivityDataSource)
        activityCallbacks = application to currentActivityDataSource

        // The warm-up is once per process, so the first start's one stays.
        val warmUp = warmNonInitSignals ?: AndroidWarmNonInitSignals(
            sdkScope, Dispatchers.IO, privacyDeviceInfoDataSource, sendDiagnosticEvent, Logger
        ).also { warmNonInitSignals = it }
        // On a later call this reuses the instance built by the first call, together with the
        // scope and diagnostic sender it captured then.
        warmUp()
        AndroidWebViewProbe(application, sendDiagnosticEvent, sdkScope, Dispatchers.Main, Dispatchers.IO)()

        val gatherQuickCapabilities = AndroidGatherQuickCapabilities(
            listOf(ClassPresenceCapabilitiesChecker(), WorkManagerCapabilitiesChecker(application))
        )
        // Runs on IO. A network or parse failure is stored in the Deferred, where
        // awaitInitialization reads it as false, and it is not thrown here.
        initialization = sdkScope.async {
            val request = InitializationRequest.newBuilder()
                .setQuickCapabilities(QuickCapabilities.newBuilder().setAndroid(gatherQuickCapabilities()))
                .setPrivacyDeviceInfo(privacyDeviceInfoDataSource.fetch())
                .build()
            val response = InitializationResponse.parseFrom(gatewayClient.post(GatewayClient.INIT_PATH, request))
            // These fields are set only when the reply parses, so after a failure they keep
            // whatever they held before.
            sessionRepository.featureFlags = response.featureFlags
            sessionRepository.nativeConfiguration = response.nativeConfiguration
        }
    }

    /** Waits for the start and tells whether it succeeded; throws when there was none. */
    internal suspend fun awaitInitialization(): Boolean {
        // Throws before any initialize call. Once initialize has run, it waits on the latest
        // request.
        val started = initialization ?: throw IllegalStateException("UnityAds.initialize was not called")
        // runCatching catches any Throwable, cancellation included, so a cancelled or failed
        // request both yield false.
        return runCatching { started.await() }.isSuccess
    }

    /**
     * The player reports COMPLETED when the page calls complete and SKIPPED when it calls skip.
     */
    enum class UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED,
    }

    /**
     * The player in this SDK reports TIMEOUT when the display is not ready in time and
     * INTERNAL_ERROR when the display is destroyed and cannot be recovered.
     */
    enum class UnityAdsShowError {
        INTERNAL_ERROR,
        TIMEOUT,
        EXPIRED,
        ALREADY_SHOWING,
    }
}
