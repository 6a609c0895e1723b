/*
 * App event recording engagement time on a content item, filed under the discover flow and screen
 * name.
 */
package com.daldevio.base.analytics

/**
 * A null trigger is sent as an empty string.
 */
class ContentEngagementDuration(
    duration: String,
    identifier: String,
    title: String,
    trigger: String? = null
) : DefaultAppEvent(
    "Content Engagement Duration",
    null,
    AnalyticsAppFlow.DISCOVER,
    screenName = DiscoverScreen().screenName,
    properties = mapOf(
        "identifier" to identifier,
        "title" to title,
        "duration" to duration,
        "trigger" to (trigger ?: "")
    )
)
