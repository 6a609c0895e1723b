/*
 * Function object that forwards each analytics event it receives to the first diffusion view model
 * for logging.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstDiffusionViewModel

class LogFirstDiffusionEventAction(private val viewModel: FirstDiffusionViewModel) :
    (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) {
        viewModel.logEvent(event)
    }
}
