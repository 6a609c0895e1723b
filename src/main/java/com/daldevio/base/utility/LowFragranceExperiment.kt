/*
 * Lists the experiment's variants, each with its variant string.
 */
package com.daldevio.base.utility

enum class LowFragranceExperiment(val variant: String) {
    CONTROL("Control"),
    COLORS("Colors"),
    GAUGE("Gauge")
}
