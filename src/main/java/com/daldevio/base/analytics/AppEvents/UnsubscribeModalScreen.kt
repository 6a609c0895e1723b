/*
 * Unsubscribe modal steps, each holding the string written under modal_screen.
 */
package com.daldevio.base.analytics.AppEvents

enum class UnsubscribeModalScreen(val value: String) {
    SELECTION("selection"),
    CONFIRMATION("confirmation"),
    DISPOSITIONS("dispositions"),
    OFFER("offer"),
    ACCEPTED_OFFER("accepted_offer"),
    CANCELLED("cancelled")
}
