/*
 * Reports the Pura 3 detected modal as a diffuser setup screen.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Accepts only the HomeDiffuserSetup setup version, so other setup versions fail to compile.
 */
internal class Pura3DetectedModalScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent("Pura 3 Detected Modal", flow, diffuserSetupVersion = diffuserSetupVersion)
