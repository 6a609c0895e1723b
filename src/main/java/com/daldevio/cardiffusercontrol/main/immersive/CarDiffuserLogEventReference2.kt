/*
 * Adapts the controller into an (AnalyticsEvent) -> Unit function whose every invocation passes
 * the given event straight to logEvent.
 */
package com.daldevio.cardiffusercontrol.main.immersive

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.cardiffusercontrol.CarDiffuserController

internal class CarDiffuserLogEventReference2(
    private val controller: CarDiffuserController
) : (AnalyticsEvent) -> Unit {
    override fun invoke(p1: AnalyticsEvent) {
        controller.logEvent(p1)
    }
}
