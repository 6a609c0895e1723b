/*
 * Records a continue-setup analytics event and then fires the continue click callback, in that
 * order.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.MutableState
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ContinueSetupTapped
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent

private suspend fun continueOnboardingSetup(
    onLogEvent: (AnalyticsEvent) -> Unit,
    onContinueOnboardingSetupClick: () -> Unit,
    currentScheduleScreenEvent: MutableState<ScheduleScreenEvent>
) {
    // The event is tagged with the INTUITIVE_V1 variant and with currentScheduleScreenEvent.value
    // as read at call time, before the callback runs.
    onLogEvent(ContinueSetupTapped(currentScheduleScreenEvent.value,
        SchedulesVariant.INTUITIVE_V1.serializedName))
    // The callback runs only after onLogEvent returns.
    onContinueOnboardingSetupClick()
}
