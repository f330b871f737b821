/*
 * Checks the service's task-removed flag: starting the service clears a removal marked earlier,
 * onTaskRemoved sets it, and consumeTaskRemoved reports it once and clears it.
 */
package com.unity3d.ads.adplayer

import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdTaskRemovalDetectionServiceTest {
    @Test
    fun aStartArmsTheFlagAndARemovedTaskMarksItUntilConsumed() {
        // Marks a removal first, so the start has an old removal to clear.
        AdTaskRemovalDetectionService.markTaskRemoved()
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(AdTaskRemovalDetectionService::class.java).create().startCommand(0, 1).get()
        assertFalse("a start clears a stale removal", AdTaskRemovalDetectionService.consumeTaskRemoved())

        service.onTaskRemoved(Intent())
        // The first consume reports the removal.
        assertTrue(AdTaskRemovalDetectionService.consumeTaskRemoved())
        assertFalse("consuming clears the flag", AdTaskRemovalDetectionService.consumeTaskRemoved())
    }
}
