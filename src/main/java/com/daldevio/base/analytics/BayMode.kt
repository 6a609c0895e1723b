/*
 * Bay operating modes, with the strings that BayToggled sends as its "mode" property.
 */
package com.daldevio.base.analytics

enum class BayMode(val serializedName: String) {
    ALWAYS_ON("always on"),
    TIMER("timer"),
    SCHEDULE("schedule")
}
