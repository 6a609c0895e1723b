/*
 * Reports the reset button step of diffuser setup.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Accepts any DiffuserSetupVersion, not only the home setup subtype.
 */
class ResetButtonScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) : DiffuserSetupScreenEvent("Reset Button Screen", flow, diffuserSetupVersion = diffuserSetupVersion)
