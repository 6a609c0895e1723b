/*
 * Holds shared screen name strings as compile-time constants.
 */
package com.daldevio.base.analytics.ScreenEvents

class ScreenNameConstants {

    companion object {
        //Subscriptions
        const val SUBSCRIPTION_UNSUBSCRIBE_SHEET = "Subscription Unsubscribe Sheet"
    }
}
