/*
 * Analytics client contract: configure it by API key or by callbacks, then log events and screens
 * or set user data.
 */
package com.daldevio.base.analytics

interface SegmentAnalytics {
    fun isConfigured(): Boolean

    fun configure(apiKey: String)

    fun configure(
        sendEvent: (AnalyticsEvent) -> Unit,
        sendScreen: (ScreenEvent) -> Unit
    )

    fun logEvent(analyticsEvent: AnalyticsEvent)

    fun logScreen(screenEvent: ScreenEvent)

    fun setUserData(
        userId: String,
        userData: Map<Any, *>
    )

    fun resetUserData()
}

/**
 * Creates a new AndroidSegmentAnalytics on every call.
 */
fun getSegmentAnalytics(): SegmentAnalytics = AndroidSegmentAnalytics()
