/*
 * Names the two subscription flows and maps each one to its analytics flow value.
 */
package com.daldevio.subscriptions

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

enum class SubscriptionsFlow {
    NATIVE_SUBSCRIPTIONS,
    EASY_REPLENISH;

    /**
     * The when has no else branch, so a new entry won't compile until it is mapped here.
     */
    fun asAnalyticsFlow(): AnalyticsAppFlow = when (this) {
        NATIVE_SUBSCRIPTIONS -> AnalyticsAppFlow.NATIVE_SUBSCRIPTIONS_V1
        EASY_REPLENISH -> AnalyticsAppFlow.EASY_REPLENISH_V1
    }
}
