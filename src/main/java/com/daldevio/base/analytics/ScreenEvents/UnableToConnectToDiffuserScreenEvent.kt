/*
 * Records the unable-to-connect-to-diffuser screen view, handing the app flow and setup version
 * straight to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class UnableToConnectToDiffuserScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
): DiffuserSetupScreenEvent("Connect To Pura - Unable to Connect to Diffuser Screen", flow, diffuserSetupVersion)
