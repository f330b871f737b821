/*
 * Reports which optional libraries are on the classpath by probing a fixed table of class names.
 * Each probe pairs a capability with a class name. invoke keeps the pairs whose class the injected
 * predicate accepts and returns their capabilities in table order. The default predicate resolves
 * the class without initializing it, so probing runs no static initializers.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability

internal class ClassPresenceCapabilitiesChecker(
    private val isClassPresent: (className: String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {
    override operator fun invoke(): List<Capability> =
        PROBES.filter { (_, className) -> isClassPresent(className) }.map { (capability) -> capability }

    companion object {
        /**
         * A new probe needs only a new pair here; a class absent at runtime just leaves its
         * capability out of the result.
         */
        val PROBES: List<Pair<Capability, String>> = listOf(
            Capability.CAPABILITY_CRONET to "org.chromium.net.CronetEngine",
            Capability.CAPABILITY_CRONET_FALLBACK_PROVIDER to "org.chromium.net.impl.JavaCronetProvider",
            Capability.CAPABILITY_OKHTTP3 to "okhttp3.OkHttpClient",
            Capability.CAPABILITY_PLAY_SERVICES_BASE to "com.google.android.gms.common.GoogleApiAvailability",
            Capability.CAPABILITY_OMID to "com.iab.omid.library.unity3d.Omid",
            Capability.CAPABILITY_INSTALL_REFERRER to "com.android.installreferrer.api.InstallReferrerClient",
            Capability.CAPABILITY_APP_SET_ID to "com.google.android.gms.appset.AppSet",
            Capability.CAPABILITY_FIREBASE_INSTALLATIONS to "com.google.firebase.installations.FirebaseInstallations",
            Capability.CAPABILITY_BILLING_CLIENT to "com.android.billingclient.api.BillingClient",
            Capability.CAPABILITY_AD_QUALITY to "com.ironsource.adqualitysdk.sdk.IronSourceAdQuality",
        )
    }
}
