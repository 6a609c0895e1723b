/*
 * Logs the continue-setup tap with the current screen event and intuitive variant, then runs the
 * setup click.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ContinueSetupTapped
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent

fun logContinueSetupTapped(
    onLogEvent: (AnalyticsEvent) -> Unit,
    onContinueOnboardingSetupClick: () -> Unit,
    currentScheduleScreenEvent: MutableState<ScheduleScreenEvent>,
) {
    // The event is sent before the click callback runs.
    onLogEvent(
        ContinueSetupTapped(
            currentScheduleScreenEvent.value,
            SchedulesVariant.INTUITIVE_V1.serializedName,
        ),
    )
    // The click callback runs only after the event has been logged.
    onContinueOnboardingSetupClick()
}
