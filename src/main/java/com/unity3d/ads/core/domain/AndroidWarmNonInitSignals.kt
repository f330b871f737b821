/*
 * Starts a one-time background warm-up of the privacy device info source and reports how long it
 * took. Only the first invoke launches a coroutine on the warm-up scope. That coroutine runs the
 * warm-up on the IO dispatcher, logs any failure and sends a success or failure timing event with
 * the elapsed milliseconds.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.ads.core.log.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.TimeSource

internal class AndroidWarmNonInitSignals(
    private val warmUpScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val privacyDeviceInfoDataSource: PrivacyDeviceInfoDataSource,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val logger: Logger,
) : WarmNonInitSignals {

    private val started = AtomicBoolean(false)

    override fun invoke() {
        // compareAndSet lets exactly one caller win even when invoke races across threads; the
        // flag stays set, so a failed warm-up is never retried.
        if (!started.compareAndSet(false, true)) return

        warmUpScope.launch {
            val mark = TimeSource.Monotonic.markNow()
            // Cancellation is propagated; any other error is captured as a failed result.
            val result = try {
                withContext(ioDispatcher) {
                    privacyDeviceInfoDataSource.warmUp()
                }
                Result.success(Unit)
            } catch (e: CancellationException) {
                // Rethrowing keeps coroutine cancellation working, so a cancelled scope sends no
                // diagnostic event instead of reporting a failure.
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result.onFailure {
                logger.error("Failed to warm non-init signals: ${it.message}", it)
            }
            sendDiagnosticEvent(
                if (result.isSuccess) {
                    "native_warm_non_init_signals_success_time"
                } else {
                    "native_warm_non_init_signals_failure_time"
                },
                mark.elapsedMillis()
            )
        }
    }
}
