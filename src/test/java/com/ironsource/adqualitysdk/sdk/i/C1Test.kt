/*
 * Checks C1 made with "network": ﻛ must equal MobileAds.getLibraryVersion(), ﾇ must give one entry
 * whose value is an r1_2, and ﾒ must give null for both C1.く and "AdActivity".
 */
package com.ironsource.adqualitysdk.sdk.i

import com.yandex.mobile.ads.common.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class C1Test {
    private val adapter = C1("network")

    @Test
    fun versionIsTheAdaptedSdks() {
        assertEquals(MobileAds.getLibraryVersion(), adapter.ﻛ())
    }

    @Test
    fun hiddenKeysAreAllEqualSoOneLoaderStandsAndNoClassMatches() {
        val loaders = adapter.ﾇ()
        assertEquals(1, loaders.size)
        assertTrue(loaders.values.single() is r1_2)
        assertNull(adapter.ﾒ(C1.く))
        assertNull(adapter.ﾒ("AdActivity"))
    }
}
