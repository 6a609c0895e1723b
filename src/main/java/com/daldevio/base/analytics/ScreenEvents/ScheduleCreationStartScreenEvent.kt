/*
 * Reports the onboarding schedules start screen under a fixed name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ScheduleCreationStartScreenEvent : DefaultScreenViewedEvent("Onboarding - Schedules")
