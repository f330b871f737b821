/*
 * Reports WorkManager-related capabilities from two class probes and one manifest lookup. invoke
 * checks for the WorkManager class, its generated database class and a registered androidx startup
 * initialization provider for this package. It adds one capability for each check that passes, in
 * that order. The class checks use the injected predicate, and the provider check asks the package
 * manager.
 */
package com.unity3d.ads.core.domain.capability

import android.content.ComponentName
import android.content.Context
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability.CAPABILITY_WORK_MANAGER
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL

internal class WorkManagerCapabilitiesChecker(
    private val context: Context,
    private val isClassPresent: (className: String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {
    override operator fun invoke(): List<Capability> = buildList {
        if (isClassPresent(WORK_MANAGER)) add(CAPABILITY_WORK_MANAGER)
        if (isClassPresent(WORK_DATABASE_IMPL)) add(CAPABILITY_WORK_MANAGER_DATABASE_IMPL)
        if (isStartupProviderRegistered()) add(CAPABILITY_ANDROIDX_STARTUP_PROVIDER)
    }

    /**
     * Indicates whether the [InitializationProvider][STARTUP_PROVIDER_CLASS] is registered in the manifest.
     *
     * If the provider is not published by the system, the lookup fails and this returns false.
     */
    @Suppress("DEPRECATION")
    private fun isStartupProviderRegistered(): Boolean {
        // getProviderInfo throws when the package manager knows no such component; runCatching
        // turns that, or any other exception, into false.
        return runCatching {
            context.packageManager.getProviderInfo(
                ComponentName(context.packageName, STARTUP_PROVIDER_CLASS),
                NO_MATCH_FLAGS,
            )
        }.isSuccess
    }

    companion object {
        /**
         * Zero passes no flags to getProviderInfo, so the lookup asks for no extra metadata.
         */
        private const val NO_MATCH_FLAGS = 0
        const val WORK_MANAGER = "androidx.work.WorkManager"
        const val WORK_DATABASE_IMPL = "androidx.work.impl.WorkDatabase_Impl"
        const val STARTUP_PROVIDER_CLASS = "androidx.startup.InitializationProvider"
    }
}
