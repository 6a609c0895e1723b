/*
 * Chooses Gauge rendering: a filled track or a border outline.
 */
package com.daldevio.designsystem.components.gauge

enum class GaugeStyle {
    FILLED,
    OUTLINE
}
