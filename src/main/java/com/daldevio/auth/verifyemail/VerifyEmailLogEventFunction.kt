/*
 * Wraps the view model as a function value that forwards each analytics event to logEvent.
 */
package com.daldevio.auth.verifyemail

import com.daldevio.base.analytics.AnalyticsEvent

private class VerifyEmailLogEventFunction(private val viewModel: VerifyEmailViewModel) : (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
