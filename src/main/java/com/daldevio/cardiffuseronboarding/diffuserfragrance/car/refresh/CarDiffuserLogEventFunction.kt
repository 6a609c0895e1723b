/*
 * Function object that forwards each analytics event to the view model's logEvent, for use
 * wherever an (AnalyticsEvent) -> Unit is expected.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel

internal class CarDiffuserLogEventFunction(
    private val receiver: DiffuserOnboardingCarViewModel,
) : (AnalyticsEvent) -> Unit {

    override fun invoke(p0: AnalyticsEvent) {
        receiver.logEvent(p0)
    }
}
