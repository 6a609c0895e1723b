/*
 * An info sheet screen event whose extra properties carry the sheet type's value under "type";
 * flow defaults to null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class InfoSheetScreen(sheetType: AnalyticsInfoSheetType, flow: AnalyticsAppFlow? = null)
    : DefaultScreenViewedEvent("Info Sheet Screen", flow,
            mapOf("type" to sheetType.value))
