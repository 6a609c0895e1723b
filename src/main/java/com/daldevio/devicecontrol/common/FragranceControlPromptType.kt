/*
 * Defines the three kinds of prompt the fragrance control feature can show.
 */
package com.daldevio.devicecontrol.common

enum class FragranceControlPromptType {
    AWAY_MODE_ACTIVE,
    TURN_OFF_SCHEDULE,
    ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE,
}
