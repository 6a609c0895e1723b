/*
 * SubscriptionsRescheduleSheetViewedEvent sends these value strings as modal_screen, so renaming
 * one changes the property value sent.
 */
package com.daldevio.base.analytics.ScreenEvents

enum class SubscriptionsRescheduleModalScreen(val value: String) {
    OPTIONS("options"), DATE_PICKER("date_picker"), SUCCESS("success")
}
