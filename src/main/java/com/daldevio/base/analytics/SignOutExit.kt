/*
 * App event named Sign Out Exit, recorded against the given source screen.
 */
package com.daldevio.base.analytics

internal class SignOutExit(
    source: DefaultScreenViewedEvent,
) : DefaultAppEvent(eventName = "Sign Out Exit", source = source)
