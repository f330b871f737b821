/*
 * Small helpers: parsing a UUID string, which throws IllegalArgumentException on a malformed one,
 * and reading durations or time marks as fractional milliseconds.
 */
package com.unity3d.ads.core.extensions

import java.util.UUID
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeMark

fun String.toUUID(): UUID = UUID.fromString(this)

/** [duration] in milliseconds, with the fraction kept. */
fun elapsedMillis(duration: Duration): Double = duration.toDouble(DurationUnit.MILLISECONDS)

/**
 * Reads the mark's elapsed time at the moment of the call; 2 s and 250 µs give 2000.25.
 */
fun TimeMark.elapsedMillis(): Double = elapsedMillis(elapsedNow())
