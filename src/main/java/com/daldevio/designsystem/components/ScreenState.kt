package com.daldevio.designsystem.components

import androidx.compose.runtime.Immutable

/**
 * Standard [ScreenState] for Screen States
 *
 * Values:
 * - CONTENT
 * - PROGRESS
 * - EMPTY
 * - OFFLINE
 */
@Immutable
@JvmInline
value class ScreenState(
    /**
     * Current [ScreenState]
     */
    val state: String
) {

}
