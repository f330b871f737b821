/*
 * Checks the four value types made through their builders. An access request keeps the same
 * activity, an access result keeps its status, a features request builds with nothing set, and a
 * features result defaults to an empty set. The second test requires a result's features to be
 * copied when the result is built and to stay unmodifiable.
 */
package com.google.android.play.agesignals

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Activity that the access request holds.
 */
@RunWith(RobolectricTestRunner::class)
class AgeSignalsValuesTest {
    @Test
    fun buildersMakeTheFourValues() {
        // get() without setup is enough here, since only the activity's identity is checked.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertSame(activity, AgeSignalsAccessRequest.builder().setActivity(activity).build().activity())
        assertEquals(2, AgeSignalsAccessResult.builder().setAgeSignalsStatus(2).build().ageSignalsStatus())
        assertNotNull(ApplicableAgeFeaturesRequest.builder().build())
        assertTrue(ApplicableAgeFeaturesResult.builder().build().features().isEmpty())
    }

    @Test
    fun featuresAreCopiedAndUnmodifiable() {
        val given = mutableSetOf(1, 2)
        val features = ApplicableAgeFeaturesResult.builder().setFeatures(given).build().features()
        // Changing the given set after build must not reach the result, which shows the builder
        // copied it.
        given.add(3)
        assertEquals(setOf(1, 2), features)
        // The cast compiles, but add must throw UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) { (features as MutableSet<Int>).add(4) }
    }
}
