/*
 * Records a view of the main diffuser settings screen within the given flow, with no custom
 * properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiffuserSettingsMainScreenEvent(
    flow: AnalyticsAppFlow
) : DefaultScreenViewedEvent("Diffuser Settings - Main Screen", flow)
