/*
 * Turns the controller's event logging into a plain function value, so each AnalyticsEvent passed
 * to it goes straight to CarDiffuserController.logEvent.
 */
package com.daldevio.cardiffusercontrol.main

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.cardiffusercontrol.CarDiffuserController

internal class CarDiffuserLogEventFunction(private val receiver: CarDiffuserController) :
    Function1<AnalyticsEvent, Unit> {
    override fun invoke(event: AnalyticsEvent) = receiver.logEvent(event)
}
