package com.daldevio.subscriptions.shipnow

import androidx.compose.runtime.Immutable

/**
 * Controls which screen the Ship Now bottom sheet is currently displaying.
 */
@Immutable
enum class ShipNowFlowStep {
    /**
     * Initial confirmation step.
     */
    SHIP_IT,
    /**
     * Shown after ship-it is confirmed.
     */
    SUCCESS
}
