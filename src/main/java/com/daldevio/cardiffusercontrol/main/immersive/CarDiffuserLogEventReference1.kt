/*
 * Lets the controller's logEvent be passed as an (AnalyticsEvent) -> Unit callback, forwarding
 * each event to the controller unchanged.
 */
package com.daldevio.cardiffusercontrol.main.immersive

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.cardiffusercontrol.CarDiffuserController

internal class CarDiffuserLogEventReference1(
    private val controller: CarDiffuserController
) : (AnalyticsEvent) -> Unit {
    override fun invoke(p1: AnalyticsEvent) {
        controller.logEvent(p1)
    }
}
