/*
 * Fixed-name event for "Schedule Ghost Fragrance"; no flow or custom properties are passed.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SetScheduleGhostFragranceScreenEvent :
    DefaultScreenViewedEvent("Schedule Ghost Fragrance")
