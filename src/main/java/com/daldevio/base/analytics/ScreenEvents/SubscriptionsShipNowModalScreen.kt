/*
 * SubscriptionsShipNowSheetViewedEvent sends these value strings as its modal_screen property.
 */
package com.daldevio.base.analytics.ScreenEvents

enum class SubscriptionsShipNowModalScreen(val value: String) {
    CONFIRMATION("confirmation"), SUCCESS("success")
}
