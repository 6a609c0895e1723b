/*
 * A screen-viewed event for schedule management that passes only its screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ManageScheduleScreenEvent : DefaultScreenViewedEvent(screenName = "Manage Schedules Screen")
