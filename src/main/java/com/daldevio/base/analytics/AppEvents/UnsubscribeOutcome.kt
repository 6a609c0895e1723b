/*
 * Unsubscribe outcomes, each holding the string stored under action.
 */
package com.daldevio.base.analytics.AppEvents

enum class UnsubscribeOutcome(val value: String) {
    SAVED("saved"),
    CANCELED("canceled"),
    ACCEPTED("accepted")
}
