/*
 * Passes "Smart Vials Education Screen", the flow and the setup version to
 * DiffuserSetupScreenEvent; the parameter type accepts only
 * DiffuserSetupVersion.HomeDiffuserSetup.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class SmartVialsEducationScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) :
    DiffuserSetupScreenEvent("Smart Vials Education Screen", flow, diffuserSetupVersion)
