/*
 * Screen event for the configuration error screen, passing flow and setup version unchanged to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationSomethingWentWrongScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration - Something Went Wrong Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
