/*
 * Checks that a load made before any initialize in the JVM gives no ad and reports the
 * init-unknown code.
 */
package com.unity3d.ads

import gatewayprotocol.v1.ErrorOuterClass.PublicErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Its own class, so that no start ran before it in this JVM. */
@RunWith(RobolectricTestRunner::class)
class LoadBeforeStartTest {
    @Test
    fun aLoadBeforeAnyInitializeFailsAsUnknown() {
        val (ad, error) = loadAd("rewarded")
        assertNull(ad)
        // error!! fails the test if the listener gave neither an ad nor an error.
        assertEquals(PublicErrorCode.PUBLIC_ERROR_CODE_INIT_UNKNOWN.number, error!!.code)
    }
}
