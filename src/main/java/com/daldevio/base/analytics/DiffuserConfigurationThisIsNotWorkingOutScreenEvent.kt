/*
 * Screen event for the configuration give-up screen, passing flow and setup version unchanged to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationThisIsNotWorkingOutScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration - This Is Not Working Out Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
