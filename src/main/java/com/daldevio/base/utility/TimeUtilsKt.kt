/*
 * Extension that returns the seconds elapsed since its receiver, read as epoch seconds.
 */
package com.daldevio.base.utility

import kotlin.time.Duration.Companion.seconds

fun Long.elapsedSecondsSinceTimestamp(): Long {
    val currentEpochTimeInSeconds = System.currentTimeMillis() / 1.seconds.inWholeMilliseconds

    return currentEpochTimeInSeconds - this
}
