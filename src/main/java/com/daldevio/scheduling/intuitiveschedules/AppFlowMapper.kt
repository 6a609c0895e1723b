/*
 * Maps each SchedulingFlow case to the AnalyticsAppFlow value used for analytics reporting. The
 * when is used as an expression and has no else branch, so any new SchedulingFlow subtype must get
 * a branch here before this compiles.
 */
package com.daldevio.scheduling.intuitiveschedules

import com.daldevio.base.analytics.AnalyticsAppFlow

/**
 * DiffuserSetup reports DIFFUSER_RESET when isDiffuserReset holds, and ONBOARDING otherwise.
 */
fun SchedulingFlow.toAnalyticsFlow(): AnalyticsAppFlow {
    return when (this) {
        is SchedulingFlow.ScheduleSetup -> AnalyticsAppFlow.SCHEDULE_SETUP
        is SchedulingFlow.DiffuserSetup -> if (isDiffuserReset) {
            AnalyticsAppFlow.DIFFUSER_RESET
        } else {
            AnalyticsAppFlow.ONBOARDING
        }
    }
}
