/*
 * Adapts the view model's logEvent to a one-argument function, so it can be passed wherever an
 * AnalyticsEvent callback is expected.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel

private class LogEventForwarder13(
    private val receiver: FragranceSetupMainWallViewModel,
) : Function1<AnalyticsEvent, Unit> {
    override fun invoke(p1: AnalyticsEvent) {
        receiver.logEvent(p1)
    }
}
