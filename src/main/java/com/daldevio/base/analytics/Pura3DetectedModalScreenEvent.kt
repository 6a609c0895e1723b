/*
 * Reports the "Pura 3 Detected Modal" screen as a diffuser setup screen, carrying the app flow and
 * the setup version.
 */
package com.daldevio.base.analytics

class Pura3DetectedModalScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Pura 3 Detected Modal",
    flow,
    diffuserSetupVersion
)
