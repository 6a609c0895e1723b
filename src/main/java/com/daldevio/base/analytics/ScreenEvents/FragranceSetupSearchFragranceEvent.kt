/*
 * A diffuser setup screen event for fragrance search that forwards the caller's flow and setup
 * version unchanged.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class FragranceSetupSearchFragranceEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion): DiffuserSetupScreenEvent(
    "Fragrance Setup - Search Fragrance Screen",
    flow,
    diffuserSetupVersion
)
