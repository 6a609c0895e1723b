/*
 * Routes analytics either to injected callbacks or to a Segment client. Its state is three
 * nullable fields, set by the two configure overloads and checked on each call. If both are set,
 * the callbacks take precedence, because a non-null callback returns Unit and the elvis fallback
 * to the client is skipped.
 */
package com.daldevio.base.analytics

import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.Configuration
import com.segment.analytics.kotlin.core.emptyJsonObject
import com.segment.analytics.kotlin.core.utilities.toJsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Android side of [SegmentAnalytics]: events go to the callbacks given to configure, or else to the
 * Segment client made from the write key given to configure. Before either, nothing is sent.
 */
class AndroidSegmentAnalytics : SegmentAnalytics {
    private var analytics: Analytics? = null
    private var sendEvent: ((AnalyticsEvent) -> Unit)? = null
    private var sendScreen: ((ScreenEvent) -> Unit)? = null

    /**
     * Only sendEvent is checked; the callback overload sets sendEvent and sendScreen together.
     */
    override fun isConfigured(): Boolean = analytics != null || sendEvent != null

    override fun configure(apiKey: String) {
        analytics = Analytics(Configuration(writeKey = apiKey))
    }

    override fun configure(sendEvent: (AnalyticsEvent) -> Unit, sendScreen: (ScreenEvent) -> Unit) {
        this.sendEvent = sendEvent
        this.sendScreen = sendScreen
    }

    override fun logEvent(analyticsEvent: AnalyticsEvent) {
        // The Segment client receives an empty JSON object when the event has no parameters.
        sendEvent?.invoke(analyticsEvent)
            ?: analytics?.track(analyticsEvent.key, analyticsEvent.parameters() ?: emptyJsonObject)
    }

    override fun logScreen(screenEvent: ScreenEvent) {
        sendScreen?.invoke(screenEvent)
            ?: analytics?.screen(screenEvent.screenName, screenEvent.parameters() ?: emptyJsonObject)
    }

    /**
     * Identify and reset reach only the Segment client, so with callbacks alone these calls do
     * nothing. Map keys are turned into strings before the traits become JSON.
     */
    override fun setUserData(userId: String, userData: Map<Any, *>) {
        val traits = userData.entries.associate { (key, value) -> key.toString() to value }.toJsonElement()
        analytics?.identify(userId, traits as JsonObject)
    }

    override fun resetUserData() {
        analytics?.reset()
    }
}
