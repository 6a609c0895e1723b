/*
 * Sends app analytics to Segment and, when the on-screen debug display is on, also keeps each
 * logged screen and event in an in-memory history that two flows expose. logScreen and logEvent
 * record the debug entry before checking isLoggingEnabled, so the history fills even when nothing
 * is sent. logScreen remembers the latest screen name, and logEvent writes it into AppClosed
 * events, so a screen must be logged first for a close event to carry a name. setUserData,
 * resetUserData and flush do nothing when logging is disabled.
 */
package com.daldevio.base.analytics

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.removeSurroundingQuotes
import com.segment.analytics.kotlin.core.Analytics
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import com.segment.analytics.kotlin.core.compat.Builders
import com.segment.analytics.kotlin.core.emptyJsonObject

class SegmentAnalyticsRepository(
    private val isLoggingEnabled: Boolean,
    private val segmentAnalytics: Analytics,
    private val analyticsHelper: AnalyticsHelper,
    private val preferences: Preferences,
) : AnalyticsRepository {

    /**
     * Only debugLog appends and nothing here removes entries, so eventsFlow's index into this list
     * stays valid.
     */
    private val eventHistory: MutableList<AnalyticsLog> = mutableListOf()
    /**
     * Stays empty until the first logScreen call, so an AppClosed logged earlier gets an empty
     * screen name.
     */
    private var currentScreenNameEvent: String = String.EMPTY

    /**
     * Returns a replacement only for a tap with empty buttonText, filling the text from
     * analyticsHelper or "" when that gives null; otherwise null, and logEvent keeps the original
     * event.
     */
    private fun addAdditionalRequiredData(event: AnalyticsEvent): AnalyticsEvent? = when {
        event is DefaultButtonTappedEvent && event.buttonText.isEmpty() ->
            DefaultButtonTappedEvent(
                source = event.source,
                buttonText = analyticsHelper.getButtonText(event) ?: "",
                customProperties = event.customProperties,
            )
        // AppClosed is changed in place rather than replaced.
        event is DefaultAppEvent && event is AppClosed -> {
            // The closed event is updated in place, so there is no replacement event
            event.screenName = currentScreenNameEvent
            null
        }
        else -> null
    }

    // Polls the history and emits every entry that was not sent yet
    override fun eventsFlow(): Flow<AnalyticsLog> = flow {
        // Each collector starts at zero and replays the whole history; one entry is emitted per
        // 250 ms tick, so five queued entries take about 1.25 s to drain, and the loop runs until
        // the collector is cancelled.
        var sentIndex = 0
        while (true) {
            delay(250L)
            if (eventHistory.isEmpty()) {
                continue
            }
            // Caught up with the history; wait for the next tick.
            if (eventHistory.size == sentIndex) {
                continue
            }
            emit(eventHistory[sentIndex++])
        }
    }

    /**
     * Emits the current list once and completes; later additions trigger no new emission.
     */
    override fun eventsHistory(): Flow<List<AnalyticsLog>> = flow {
        emit(eventHistory)
    }

    override fun setUserData(userAnalyticsData: UserAnalyticsData) {
        if (!isLoggingEnabled) return

        segmentAnalytics.identify(
            userAnalyticsData.uid,
            userAnalyticsData.run {
                Builders.buildJsonObject { jsonObjectBuilder ->
                    username?.let { jsonObjectBuilder.put("displayName", it) }
                    jsonObjectBuilder.put("email", email)
                    // Each remote flag is sent under ld_values with its surrounding quotes
                    // stripped.
                    jsonObjectBuilder.put("ld_values", Builders.buildJsonObject { flagsBuilder ->
                        FeatureFlags.Remote.allFlags.forEach { (key, value) ->
                            flagsBuilder.put(key, value.removeSurroundingQuotes())
                        }
                    })
                    jsonObjectBuilder.put("app_permissions", Builders.buildJsonObject { permissionsBuilder ->
                        appPermissions.forEach { (key, value) ->
                            permissionsBuilder.put(key, value)
                        }
                    })
                    jsonObjectBuilder.put("accessibility", Builders.buildJsonObject { accessibilityBuilder ->
                        accessibilityBuilder.put("font_scale", accessibility.fontScale)
                    })
                    // Version and platform are fixed literals, not read at runtime.
                    jsonObjectBuilder.put("app_version", "3.11.9 (0)")
                    jsonObjectBuilder.put("platform", "Android")
                }
            }
        )
    }

    override fun logScreen(screen: ScreenEvent) {
        debugLog(AnalyticsLog(System.currentTimeMillis(), screen.screenName, screen.parameters().toString()))

        // Storing most recent screen viewed
        currentScreenNameEvent = screen.screenName

        if (!isLoggingEnabled) return
        // Sends the title "Screen" and an empty category, with an empty JSON object when
        // parameters() is null.
        segmentAnalytics.screen(
            "Screen",
            screen.parameters() ?: emptyJsonObject,
            "",
        )
    }

    override fun logEvent(event: AnalyticsEvent) {
        // Must run first: for AppClosed it sets the screen name that the original event's
        // parameters then carry.
        val additionalEvent = addAdditionalRequiredData(event)
        // Key and parameters come from the replacement when there is one, else from the original
        // event.
        val key = additionalEvent?.key ?: event.key
        val additionalEventParameters = additionalEvent?.parameters()
        val parameters = additionalEventParameters ?: event.parameters()
        // A null parameters value is logged as the text "null".
        debugLog(AnalyticsLog(System.currentTimeMillis(), key, parameters.toString()))

        if (!isLoggingEnabled) return

        segmentAnalytics.track(
            key,
            parameters ?: emptyJsonObject,
        )
    }

    /**
     * Adds to the history shown by eventsFlow and eventsHistory, whether or not Segment logging is
     * enabled.
     */
    private fun debugLog(event: AnalyticsLog) {
        // On-screen analytics display is enabled by the remote flag or the local debug preference
        if (FeatureFlags.Remote.shouldDisplayAnalytics || preferences.isAnalyticsOnScreenDebugEnabled) {
            eventHistory.add(event)
        }
    }

    override fun resetUserData() {
        if (!isLoggingEnabled) return

        // Blocks the calling thread until the stored user identity and traits have been cleared.
        runBlocking {
            segmentAnalytics.reset()
        }
    }

    override fun flush() {
        if (!isLoggingEnabled) return

        segmentAnalytics.flush()
    }
}
