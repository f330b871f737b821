/*
 * Runs loads against a stub server that fills only "rewarded", with ads that live 60 s. Each test
 * starts the SDK against that server first and closes it afterwards. The tests cover a filled
 * load, an unfilled one whose error comes from the server, and the expiry of an ad that is never
 * shown.
 */
package com.unity3d.ads

import adserverstub.AdServerStub
import android.os.Looper
import gatewayprotocol.v1.ErrorOuterClass.PublicErrorCode
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoadTest {
    /**
     * JUnit makes a new instance for every test, so each test gets a fresh server and an empty
     * list of requests.
     */
    private val server = AdServerStub(setOf("rewarded"), timeToLiveMs = 60_000)

    @Before
    fun start() = UnityAds.initialize(RuntimeEnvironment.getApplication(), server.url)

    @After
    fun stopServer() = server.close()

    @Test
    fun aFilledPlacementGivesTheAd() {
        val (ad, error) = loadAd("rewarded")
        assertNotNull(ad)
        assertNull(error)
        // single() also fails if more than one request arrived, so one load makes exactly one
        // request.
        assertEquals("rewarded", server.adRequests.single().placementId)
    }

    @Test
    fun anUnfilledPlacementGivesTheServersError() {
        val (ad, error) = loadAd("banner")
        assertNull(ad)
        // The stub refuses "banner"; its code and message reach the listener unchanged.
        assertEquals(PublicErrorCode.PUBLIC_ERROR_CODE_LOAD_REFUSED.number, error!!.code)
        assertEquals("No ad for placement banner", error.message)
    }

    @Test
    fun anUnshownAdExpiresOnceItsTimeToLivePasses() {
        val ad = loadAd("rewarded").first!!
        var expiries = 0
        ad.onAdExpired = AdExpiredListener { expiries++ }
        // 59 s of main-looper time is under the 60 s time to live, so no expiry yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(0, expiries)
        // 120 more seconds pass the 60 s mark by far, yet the count is exactly 1, so the expiry
        // fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertEquals(1, expiries)
    }
}
