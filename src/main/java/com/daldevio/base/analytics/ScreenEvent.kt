package com.daldevio.base.analytics

/**
 * The screen event base stands in ScreenEvents; this name is kept for the files that import it here.
 */
typealias ScreenEvent = com.daldevio.base.analytics.ScreenEvents.ScreenEvent
