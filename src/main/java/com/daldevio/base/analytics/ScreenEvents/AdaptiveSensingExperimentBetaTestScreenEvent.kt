/*
 * Screen-viewed event for the adaptive sensing beta test screen; no flow is passed.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AdaptiveSensingExperimentBetaTestScreenEvent : DefaultScreenViewedEvent("Adaptive Sensing Experiment Beta Test Screen")
