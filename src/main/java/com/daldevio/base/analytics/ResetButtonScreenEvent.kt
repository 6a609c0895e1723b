/*
 * Diffuser setup screen event named "Reset Button Screen", carrying the app flow and the setup
 * version.
 */
package com.daldevio.base.analytics

class ResetButtonScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Reset Button Screen",
    flow,
    diffuserSetupVersion
)
