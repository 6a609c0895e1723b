/*
 * An Application Closed app event with no diffuser; the screen name defaults to empty.
 */
package com.daldevio.base.analytics

class AppClosed(
    screenName: String = ""
) : DefaultAppEvent(
    eventName = "Application Closed",
    diffuser = null,
    screenName = screenName
)
