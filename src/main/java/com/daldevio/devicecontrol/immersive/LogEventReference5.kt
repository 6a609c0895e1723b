/*
 * Turns the view model into a callable that takes an analytics event.
 */
package com.daldevio.devicecontrol.immersive

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel

internal class LogEventReference5(
    private val viewModel: FragranceControlViewModel,
) : Function1<AnalyticsEvent, Unit> {
    /**
     * Calls logEvent with that same event.
     */
    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
