/*
 * Logging callback for the share flow: it receives an event generator, calls it with this screen
 * as the first argument and null as the second, and logs the resulting event through the
 * controller.
 */
package com.daldevio.cardiffusercontrol.main

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.CarDiffuserMainControlScreen
import com.daldevio.cardiffusercontrol.CarDiffuserController

class ShareAnalyticsLogger(
    private val controller: CarDiffuserController,
    private val screen: CarDiffuserMainControlScreen,
) : Function1<(Any?, Any?) -> AnalyticsEvent, Unit> {
    override fun invoke(analyticsEventGenerator: (Any?, Any?) -> AnalyticsEvent) {
        controller.logEvent(analyticsEventGenerator(screen, null))
    }
}
