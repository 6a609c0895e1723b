/*
 * Three gauge levels, declared from LOW up to HIGH.
 */
package com.daldevio.designsystem.components.gauge

enum class GaugeLevel {
    LOW,
    MEDIUM,
    HIGH
}
