/*
 * Search-fragrance screen view in fragrance setup that passes the caller's flow and setup version
 * on to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class FragranceSetupSearchFragranceEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    screenName = "Fragrance Setup - Search Fragrance Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion,
)
