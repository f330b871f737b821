/*
 * Wraps a loaded AdObject for the rewarded-offers ad type and connects it to the SDK's load, show
 * and expiry flows. load works on a coroutine scope taken from the service registry. It builds an
 * internal load request that carries a new UUID object id and passes it to UnityAdsImplementation.
 * The listener then gets either a new wrapper or an error. Each wrapper watches its AdObject's
 * state so it can report expiry. show runs on a separate scope. It writes the show settings and
 * the chosen activity onto the shared AdObject, then calls UnityAdsSDK.show and turns its
 * callbacks into the listener's started, clicked, completed and failed events.
 */
package com.unity3d.ads

import android.content.Context
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.model.ShowConfigurationInternal
import com.unity3d.ads.core.data.model.LoadAdType
import com.unity3d.ads.core.data.model.LoadConfigurationInternal
import com.unity3d.ads.core.data.model.Listeners
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.InternalLoadListener
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.extensions.toUUID
import com.unity3d.services.UnityAdsSDK
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.core.di.ServiceKey
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.misc.Utilities
import gatewayprotocol.v1.ErrorOuterClass
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/**
 * The constructor is internal, so outside this module instances come from the load success
 * callback. Each instance keeps the AdObject it wraps and the SafeCallbackInvoke used for the
 * expiry event.
 */
@UnityAdsExperimental
class RewardedOffersAd internal constructor(
    private val adObject: AdObject, private val safeCallbackInvoke: SafeCallbackInvoke
) {
    companion object {
        /**
         * Loads a new Rewarded Offers Ad for displaying.
         * @param configuration the loading configuration for requesting the ad.
         * @param listener the load event callback to receive the result of the operation.
         */
        @JvmStatic
        fun load(configuration: LoadConfiguration, listener: LoadListener<RewardedOffersAd>) {
            // The scope is looked up on every call under the key "load_scope". Because launch
            // returns at once, load does not block the caller and the result arrives later through
            // the listener.
            val scope = ServiceProvider.registry.resolveService<CoroutineScope>(
                ServiceKey("load_scope", CoroutineScope::class)
            )
            scope.launch {
                // A Throwable raised while building the request or starting the load is reported
                // as a failure. It uses the unknown-init public error code and includes the
                // exception message.
                try {
                    // The three nulls are passed as they are. The extras are copied into a new
                    // mutable map, so the request does not hold the caller's map instance.
                    val loadConfigurationInternal = LoadConfigurationInternal(
                        configuration.placementId,
                        null,
                        null,
                        null,
                        configuration.extras.toMutableMap(),
                        LoadAdType.REWARDED_OFFERS
                    )
                    // A fresh random UUID tags this load. Its string form becomes the objectId in
                    // the load options.
                    val objectId = UUID.randomUUID()
                    val loadOptions = UnityAdsLoadOptions().apply {
                        this.objectId = objectId.toString()
                        this.loadConfiguration = loadConfigurationInternal
                    }
                    UnityAdsImplementation.getInstance()
                        .load(configuration.placementId, loadOptions, object : InternalLoadListener {
                            override fun onAdLoaded(adObject: AdObject) {
                                // The SafeCallbackInvoke is resolved only when a load succeeds. It
                                // is handed to the new wrapper, which uses it to deliver the
                                // expiry callback.
                                val safeCallbackInvoke =
                                    ServiceProvider.registry.resolveService<SafeCallbackInvoke>(
                                        ServiceKey(instanceClass = SafeCallbackInvoke::class)
                                    )
                                listener.onAdLoaded(
                                    RewardedOffersAd(adObject, safeCallbackInvoke), null
                                )
                            }

                            override fun onAdLoadFail(error: UnityAdsError) {
                                // Failure goes through the same onAdLoaded method with a null ad.
                                // The listener tells success from failure by which argument is
                                // null.
                                listener.onAdLoaded(null, error)
                            }
                        })
                } catch (e: Throwable) {
                    // any unexpected error is reported to the listener as a load failure
                    Utilities.wrapCustomerListener {
                        listener.onAdLoaded(
                            null, UnityAdsError(
                                ErrorOuterClass.PublicErrorCode.PUBLIC_ERROR_CODE_INIT_UNKNOWN.number,
                                "Unity Ads SDK load failed due to unexpected error: ${e.message}"
                            )
                        )
                    }
                }
            }
        }
    }

    init {
        // If the AdObject has no adPlayer, or the player has no scope, no expiry watch starts and
        // onAdExpired is never called. The watch runs in the player's scope, not the show or load
        // scope.
        adObject.adPlayer?.scope?.launch {
            // take(1) stops collecting after the first EXPIRED state, so the callback fires at
            // most once per wrapper. onAdExpired is read when that state arrives, so a listener
            // set after construction but before expiry is still called.
            adObject.state.filter { it == AdObjectState.EXPIRED }.take(1).collect {
                safeCallbackInvoke.invoke {
                    onAdExpired?.onAdExpired(this@RewardedOffersAd)
                }
            }
        }
    }

    /**
     * Event callback invoked once when the loaded ad expires.
     * @see AdExpiredListener
     */
    var onAdExpired: AdExpiredListener<RewardedOffersAd>? = null

    /**
     * Present the ad to the user.
     * @param context android context required for showing ads.
     * @param configuration defines parameters to execute ad show.
     * @param listener event callback for show.
     */
    fun show(
        context: Context,
        configuration: ShowConfiguration? = null,
        listener: RewardedOffersShowListener? = null
    ) {
        // The scope is resolved under the key "show_scope", separate from the load scope. The
        // method returns before any show work is done.
        val scope =
            ServiceProvider.registry.resolveService<CoroutineScope>(ServiceKey("show_scope", CoroutineScope::class))
        scope.launch {
            val showConfiguration = ShowConfigurationInternal(
                configuration?.customRewardString, configuration?.extras ?: mapOf()
            )
            val showOptions = UnityAdsShowOptions().apply {
                // The objectId is taken from the ad's opportunityId converted to a UUID. This
                // apply block also overwrites the AdObject's showConfiguration and playerServerId;
                // both become null when no configuration is passed.
                objectId = adObject.opportunityId.toUUID().toString()
                adObject.showConfiguration = configuration
                adObject.playerServerId = configuration?.customRewardString
                this.showConfiguration = showConfiguration
            }
            val currentActivityDataSource =
                ServiceProvider.registry.resolveService<CurrentActivityDataSource>(
                    ServiceKey(
                        instanceClass = CurrentActivityDataSource::class
                    )
                )
            val sendDiagnosticEvent =
                ServiceProvider.registry.resolveService<SendDiagnosticEvent>(
                    ServiceKey(
                        instanceClass = SendDiagnosticEvent::class
                    )
                )
            val sessionRepository = ServiceProvider.registry.resolveService<SessionRepository>(
                ServiceKey(instanceClass = SessionRepository::class)
            )
            // The current activity is read once and handed to both commitExtras and
            // resolveEffectiveActivity.
            val currentActivity = currentActivityDataSource.getCurrentActivity()
            val sdk = UnityAdsSDK()
            commitExtras(context, currentActivity, configuration)
            // resolve the activity the ad is shown on
            val activity = resolveEffectiveActivity(
                context,
                currentActivity,
                adObject,
                sendDiagnosticEvent,
                sessionRepository,
            )
            // The resolved activity is stored as a WeakReference, so the AdObject does not keep it
            // alive. The field is set to null when no activity was resolved.
            this@RewardedOffersAd.adObject.activity = activity?.let { WeakReference(it) }
            sdk.show(adObject.placementId, showOptions, object : Listeners {
                override fun onStart(placementId: String) {
                    listener?.onStarted(this@RewardedOffersAd)
                }

                override fun onClick(placementId: String) {
                    listener?.onClicked(this@RewardedOffersAd)
                }

                override fun onComplete(
                    placementId: String, state: UnityAds.UnityAdsShowCompletionState
                ) {
                    // The when covers both completion states. COMPLETED maps to COMPLETED and
                    // SKIPPED maps to SKIPPED.
                    listener?.onCompleted(
                        this@RewardedOffersAd, when (state) {
                            UnityAds.UnityAdsShowCompletionState.COMPLETED -> ShowFinishState.COMPLETED
                            UnityAds.UnityAdsShowCompletionState.SKIPPED -> ShowFinishState.SKIPPED
                        }
                    )
                }

                override fun onError(
                    placementId: String, error: UnityAds.UnityAdsShowError, message: String
                ) {
                    // TIMEOUT, EXPIRED and ALREADY_SHOWING each map to their own public code. Any
                    // other show error falls back to the internal show code.
                    val errorCode = when (error) {
                        UnityAds.UnityAdsShowError.TIMEOUT -> ErrorOuterClass.PublicErrorCode.PUBLIC_ERROR_CODE_TIMEOUT
                        UnityAds.UnityAdsShowError.EXPIRED -> ErrorOuterClass.PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_EXPIRED
                        UnityAds.UnityAdsShowError.ALREADY_SHOWING -> ErrorOuterClass.PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_ALREADY_SHOWN
                        else -> ErrorOuterClass.PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL
                    }
                    // The message sent to the listener comes from getShowErrorMsg for the mapped
                    // code. The SDK's own message parameter is not passed on.
                    listener?.onFailed(
                        this@RewardedOffersAd, UnityAdsError(
                            errorCode.number, getShowErrorMsg(errorCode)
                        )
                    )
                }

                // Rewarded and left-application events are accepted but ignored, so the listener
                // hears nothing of them.
                override fun onRewarded(placementId: String) {}

                override fun onLeftApplication(placementId: String) {}
            })
        }
    }
}
