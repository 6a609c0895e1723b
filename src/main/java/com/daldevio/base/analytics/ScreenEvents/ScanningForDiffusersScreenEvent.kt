/*
 * Reports the diffuser scanning step of setup.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Accepts any DiffuserSetupVersion and passes it by name.
 */
class ScanningForDiffusersScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) : DiffuserSetupScreenEvent("Scanning for Diffusers", flow, diffuserSetupVersion = diffuserSetupVersion)
