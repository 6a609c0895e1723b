/*
 * Builds the single "Unsubscribe" app event that records the outcome and modal step of a
 * cancellation. Optional details are added to its properties only when they are supplied.
 */
package com.daldevio.base.analytics.AppEvents

import com.daldevio.base.analytics.DefaultAppEvent
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

/**
 * deviceId is always null. A null screenName falls back to "Subscription Unsubscribe Sheet".
 */
class UnsubscribeAppEvent(
    outcome: UnsubscribeOutcome,
    modalScreen: UnsubscribeModalScreen,
    chargeId: String? = null,
    subscriptionIds: List<String>? = null,
    primaryCancellationReason: String? = null,
    secondaryCancellationReason: String? = null,
    saveType: String? = null,
    offer: String? = null,
    wholeCharge: Boolean? = null,
    screenName: String? = null,
    flow: AnalyticsAppFlow? = null,
    customProperties: Map<String, Any>? = null,
) : DefaultAppEvent(
    eventName = "Unsubscribe",
    deviceId = null,
    flow = flow,
    eventType = EventType.APP,
    screenName = screenName ?: "Subscription Unsubscribe Sheet",
    properties = buildMap<String, Any> {
        put("action", outcome.value)
        put("modal_screen", modalScreen.value)
        /**
         * Null arguments add no key at all, so a missing key means not supplied. A wholeCharge of
         * false is still written.
         */
        chargeId?.let { put("charge_id", it) }
        subscriptionIds?.let { put("subscription_ids", it) }
        primaryCancellationReason?.let { put("primary_cancellation_reason", it) }
        secondaryCancellationReason?.let { put("secondary_cancellation_reason", it) }
        saveType?.let { put("save_type", it) }
        offer?.let { put("offer", it) }
        wholeCharge?.let { put("whole_charge", it) }
        /**
         * Custom properties go in last, so a key such as "action" replaces the value set above.
         */
        customProperties?.let { putAll(it) }
    }
)
