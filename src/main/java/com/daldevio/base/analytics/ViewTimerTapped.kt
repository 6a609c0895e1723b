/*
 * Reports a view-timer tap; button text defaults to View timer.
 */
package com.daldevio.base.analytics

internal class ViewTimerTapped(source: DefaultScreenViewedEvent, buttonText: String = "View timer") :
    DefaultButtonTappedEvent(source = source, buttonText = buttonText)
