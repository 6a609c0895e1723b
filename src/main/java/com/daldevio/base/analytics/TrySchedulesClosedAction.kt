/*
 * Ways of closing the try-schedules prompt, each with its serialized action text.
 */
package com.daldevio.base.analytics

enum class TrySchedulesClosedAction(val serializedName: String) {
    TRY_NOW(serializedName = "try now"),
    DISMISS(serializedName = "dismiss"),
}
