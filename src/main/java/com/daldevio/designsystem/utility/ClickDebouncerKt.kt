/*
 * Creates a remembered ClickDebouncer and clears its click lock when enabled turns false, or once
 * the debounce delay passes after a click. isClicked is backed by Compose state, so the true set
 * by debounce restarts the second effect.
 */
@file:JvmName("ClickDebouncerKt")

package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.delay

@Composable
fun rememberClickDebouncer(
    enabled: Boolean = true,
    debounceTimeMillis: Long = 600,
): ClickDebouncer {
    val debouncer = remember { ClickDebouncer() }

    // Reset whenever disabled
    LaunchedEffect(enabled) {
        if (!enabled) {
            debouncer.isClicked = false
        }
    }

    val updatedEnabled by rememberUpdatedState(enabled)
    val updatedDebounce by rememberUpdatedState(debounceTimeMillis)

    // Release the click lock once the debounce interval has passed
    LaunchedEffect(debouncer.isClicked) {
        if (updatedEnabled && debouncer.isClicked) {
            // With the default 600, clicks within 600 ms of an accepted one are ignored.
            delay(updatedDebounce)
            debouncer.isClicked = false
        }
    }

    return debouncer
}
