/*
 * Diffuser setup screen event named "Scanning for Diffusers", carrying the app flow and the setup
 * version.
 */
package com.daldevio.base.analytics

class ScanningForDiffusersScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Scanning for Diffusers",
    flow,
    diffuserSetupVersion
)
