package com.daldevio.base.analytics

/**
 * Not tied to any device. screenName defaults to an empty string.
 */
class AppClosed(
    screenName: String = ""
) : DefaultAppEvent(
    name = "Application Closed",
    device = null,
    screenName = screenName
)
