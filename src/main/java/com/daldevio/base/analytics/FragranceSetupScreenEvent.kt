/*
 * Fragrance Setup screen view that passes the caller's flow and setup version on to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class FragranceSetupScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    screenName = "Fragrance Setup Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion,
)
