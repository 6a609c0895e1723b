/*
 * Wraps a view model as a one-argument function that passes each analytics event to logEvent.
 */
package com.daldevio.auth.createaccount

import com.daldevio.base.analytics.AnalyticsEvent

internal class LogEventFunction(private val receiver: CreateAccountViewModel) :
    Function1<AnalyticsEvent, Unit> {
    override fun invoke(p1: AnalyticsEvent) {
        receiver.logEvent(p1)
    }
}
