/*
 * Screen-view event for the timer screen, with no extra properties.
 */
package com.daldevio.base.analytics

class TimerScreenEvent : DefaultScreenViewedEvent(screenName = "Timer Screen")
