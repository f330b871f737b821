/*
 * Checks, under Robolectric, the probes that report which optional libraries the app carries, and
 * the step that merges their answers into the capability list of the init request. Each checker is
 * a callable that returns a list of capabilities. The class-presence checker and the WorkManager
 * checker take a predicate over class names, so each test decides which classes seem present. The
 * WorkManager checker also reads the package manager for the startup provider.
 * AndroidGatherQuickCapabilities calls its checkers in list order and builds the message whose
 * capabilitiesList the tests compare.
 */
package com.unity3d.ads.core.domain.capability

import android.content.ComponentName
import android.content.pm.ProviderInfo
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android.Capability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickCapabilitiesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun classPresenceIsResolvedWithoutLoadingTheLibrary() {
        // isClassResolvable answers true for a class on the test classpath and false for Cronet's
        // engine, which the test classpath lacks.
        assertTrue(isClassResolvable(CapabilitiesChecker::class.java.name))
        assertFalse(isClassResolvable("org.chromium.net.CronetEngine"))
        // With its default lookup, this checker finds none of its libraries on the test classpath,
        // so it yields an empty list, not null.
        assertEquals(emptyList<Capability>(), ClassPresenceCapabilitiesChecker()())
    }

    @Test
    fun workManagerClassesAndTheStartupProviderFromTheManifest() {
        // The predicate makes only the WORK_MANAGER class resolvable, so WorkManager is reported
        // alone, without the database capability that the { true } predicate of the third test
        // adds.
        val checker = WorkManagerCapabilitiesChecker(context) { it == WorkManagerCapabilitiesChecker.WORK_MANAGER }
        assertEquals(listOf(Capability.CAPABILITY_WORK_MANAGER), checker())

        // The same checker reports a second capability after this provider is registered, so it
        // reads the package manager on every call instead of keeping its first answer.
        shadowOf(context.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = context.packageName
            name = WorkManagerCapabilitiesChecker.STARTUP_PROVIDER_CLASS
            authority = "${context.packageName}.androidx-startup"
        })
        assertEquals(
            listOf(Capability.CAPABILITY_WORK_MANAGER, Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER),
            checker(),
        )
    }

    @Test
    fun gatheredCapabilitiesAreDistinctInFirstSeenOrderAndComputedOnce() {
        var runs = 0
        // The counting checker and the class-presence checker both report OkHttp and OMID, so two
        // duplicates must be dropped. No provider is registered in this test, so the
        // startup-provider capability stays out.
        val gather = AndroidGatherQuickCapabilities(listOf(
            CapabilitiesChecker { runs++; listOf(Capability.CAPABILITY_OKHTTP3, Capability.CAPABILITY_OMID) },
            ClassPresenceCapabilitiesChecker { it == "okhttp3.OkHttpClient" || it == "com.iab.omid.library.unity3d.Omid" },
            WorkManagerCapabilitiesChecker(context) { true },
        ))
        // Each duplicate keeps its first position, from the first checker, and the two WorkManager
        // entries follow: four items, not six.
        val expected = listOf(
            Capability.CAPABILITY_OKHTTP3,
            Capability.CAPABILITY_OMID,
            Capability.CAPABILITY_WORK_MANAGER,
            Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL,
        )
        assertEquals(expected, gather().capabilitiesList)
        assertEquals(expected, gather().capabilitiesList)
        // The second call gives the same list while runs stays at 1, so the checkers run on first
        // use and their result is reused.
        assertEquals(1, runs)
    }
}
